package com.talvavio.nys.Notification

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * Marks a service notification read. bildirimOkunduIstegi calls the blocking execute(), so it runs
 * on the IO dispatcher; it moves its own state updates to Main.
 */
fun bildirimOkunduYap(
    coroutineScope: CoroutineScope,
    client: OkHttpClient,
    unreadCount: MutableState<Int>,
    servisBildirimleriState: MutableState<List<PersonelBildirimModel>>,
    gelenTalepState: MutableState<List<BildirimTalepModel>>,
    gelenDevirState: MutableState<List<PersonelDevirModel>>,
    bildirimId: Int
) {
    coroutineScope.launch(Dispatchers.IO) {
        bildirimOkunduIstegi(
            client,
            bildirimId,
            unreadCount,
            servisBildirimleriState,
            gelenTalepState,
            gelenDevirState
        )
    }
}
