/*
 * Callback for a service notification. It casts ortak to Servis, returns early unless the item's
 * durum is 0, and otherwise passes the id and shared states to bildirimOkunduYap.
 */
package com.talvavio.nys.Notification

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient

class ServisBildirimOkunduAction(
    private val ortak: OrtakBildirimModel,
    private val coroutineScope: CoroutineScope,
    private val client: OkHttpClient,
    private val unreadCount: MutableState<Int>,
    private val servisBildirimleriState: MutableState<List<PersonelBildirimModel>>,
    private val gelenTalepState: MutableState<List<BildirimTalepModel>>,
    private val gelenDevirState: MutableState<List<PersonelDevirModel>>
) : Function0<Unit> {
    override fun invoke() {
        val servis = ortak as OrtakBildirimModel.Servis
        // Only durum 0 counts as unread, matching the count in bildirimOkunduIstegi, so invoking
        // this on an already-read item sends nothing.
        if (servis.model.durum != 0) return
        
        bildirimOkunduYap(
            coroutineScope,
            client,
            unreadCount,
            servisBildirimleriState,
            gelenTalepState,
            gelenDevirState,
            servis.model.id
        )
    }
}
