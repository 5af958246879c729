/*
 * Posts an approve-or-reject action for one transfer as JSON through the given client and, only on
 * a success status, updates the shared Compose state on the main dispatcher. The handled transfer
 * leaves the incoming list, the unread counter is recomputed from all three lists, and an alert is
 * raised.
 */
package com.talvavio.nys.Notification

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun devirIslemYapIstek(
    client: OkHttpClient,
    devirId: Int,
    islem: Int,
    unreadCount: MutableState<Int>,
    gelenDevirState: MutableState<List<PersonelDevirModel>>,
    servisBildirimleriState: MutableState<List<PersonelBildirimModel>>,
    gelenTalepState: MutableState<List<BildirimTalepModel>>,
    alertMessageState: MutableState<String>,
    showAlertState: MutableState<Boolean>
) {
    val body = JSONObject().apply {
        put("devir_id", devirId)
        put("islem", islem) // 1 onay, aksi halde ret
    }.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

    val request = Request.Builder()
        .url("https://panel.example/app/bildirimler/devir_islem.php")
        .post(body)
        .build()

    try {
        // `use` closes the response; a missing body parses as an empty object whose status is
        // blank, so no state changes.
        client.newCall(request).execute().use { response ->
            val resJson = JSONObject(response.body?.string() ?: "{}")

            if (resJson.optString("status") == "success") {
                withContext(Dispatchers.Main) {
                    // Listeden sil
                    gelenDevirState.value = gelenDevirState.value.filter { it.id != devirId }
                    // Sayacı güncelle
                    val okunmamisServisBildirimSayisi = servisBildirimleriState.value.count { it.durum == 0 }
                    // The count uses the already filtered transfer list: for example, 2 requests,
                    // 1 remaining transfer and 3 service notices with durum 0 give 6.
                    unreadCount.value = gelenTalepState.value.size + gelenDevirState.value.size + okunmamisServisBildirimSayisi
                    alertMessageState.value = if(islem == 1) "Devir başarıyla onaylandı." else "Devir reddedildi."
                    showAlertState.value = true
                }
            }
        }
    } catch (e: Exception) {
        // İstek hataları kullanıcıya bildirilir; liste olduğu gibi kalır
        withContext(Dispatchers.Main) {
            // Any exception, including a malformed JSON reply, lands here and shows the connection
            // message.
            alertMessageState.value = "Sunucuya bağlanılamadı."
            showAlertState.value = true
        }
    }
}
