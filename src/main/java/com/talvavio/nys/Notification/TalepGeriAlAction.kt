/*
 * Wraps one request action as a no-argument callback. On invoke, it hands the shared scope, client
 * and Compose states to talepIslemYap with the request's id and the code -1, where
 * TalepOnaylaAction passes 1.
 */
package com.talvavio.nys.Notification

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient

/**
 * The constructor takes gelenTalepState before servisBildirimleriState, unlike the Devir actions,
 * so positional callers must follow this order.
 */
class TalepGeriAlAction(
    private val ortak: OrtakBildirimModel,
    private val coroutineScope: CoroutineScope,
    private val client: OkHttpClient,
    private val unreadCount: MutableState<Int>,
    private val gelenTalepState: MutableState<List<BildirimTalepModel>>,
    private val servisBildirimleriState: MutableState<List<PersonelBildirimModel>>,
    private val gelenDevirState: MutableState<List<PersonelDevirModel>>,
    private val alertMessageState: MutableState<String>,
    private val showAlertState: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        talepIslemYap(
            coroutineScope,
            client,
            unreadCount,
            gelenTalepState,
            servisBildirimleriState,
            gelenDevirState,
            alertMessageState,
            showAlertState,
            (ortak as OrtakBildirimModel.Talep).model.id,
            -1
        )
    }
}
