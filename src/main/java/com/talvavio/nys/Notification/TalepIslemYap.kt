/*
 * Starts a decision on an incoming swap request from non-suspending code such as a click handler,
 * by launching talepIslemYapIstek in the given scope.
 */
package com.talvavio.nys.Notification

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * Accepts (islem 1) or refuses (-1) an incoming swap request, like devirIslemYap does for a
 * handover.
 */
fun talepIslemYap(
    coroutineScope: CoroutineScope,
    client: OkHttpClient,
    unreadCount: MutableState<Int>,
    gelenTalepState: MutableState<List<BildirimTalepModel>>,
    servisBildirimleriState: MutableState<List<PersonelBildirimModel>>,
    gelenDevirState: MutableState<List<PersonelDevirModel>>,
    alertMessageState: MutableState<String>,
    showAlertState: MutableState<Boolean>,
    talepId: Int,
    islem: Int
) {
    // Dispatchers.IO because the request calls the blocking execute(); the job is not returned, so
    // it can't be awaited here and is cancelled only with coroutineScope.
    coroutineScope.launch(Dispatchers.IO) {
        talepIslemYapIstek(
            client,
            talepId,
            islem,
            unreadCount,
            gelenTalepState,
            servisBildirimleriState,
            gelenDevirState,
            alertMessageState,
            showAlertState
        )
    }
}
