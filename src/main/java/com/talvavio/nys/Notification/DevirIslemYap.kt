package com.talvavio.nys.Notification

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * Accepts (islem 1) or refuses (-1) a handover. devirIslemYapIstek calls the blocking execute(), so
 * it runs on the IO dispatcher; it moves its own state updates to Main.
 */
fun devirIslemYap(
    coroutineScope: CoroutineScope,
    client: OkHttpClient,
    unreadCount: MutableState<Int>,
    gelenDevirState: MutableState<List<PersonelDevirModel>>,
    servisBildirimleriState: MutableState<List<PersonelBildirimModel>>,
    gelenTalepState: MutableState<List<BildirimTalepModel>>,
    alertMessageState: MutableState<String>,
    showAlertState: MutableState<Boolean>,
    devirId: Int,
    islem: Int
) {
    coroutineScope.launch(Dispatchers.IO) {
        devirIslemYapIstek(
            client,
            devirId,
            islem,
            unreadCount,
            gelenDevirState,
            servisBildirimleriState,
            gelenTalepState,
            alertMessageState,
            showAlertState
        )
    }
}
