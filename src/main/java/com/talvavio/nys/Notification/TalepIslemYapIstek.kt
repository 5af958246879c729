/*
 * Posts talep_id and islem as JSON. On a success status it removes that talep from
 * gelenTalepState, recomputes unreadCount from the three lists and shows an accept or reject
 * message. A thrown exception shows a connection message instead.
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

/**
 * Sends the decision on a swap request. execute() blocks, so callers run this on Dispatchers.IO;
 * the state updates move to Main.
 */
suspend fun talepIslemYapIstek(
    client: OkHttpClient,
    talepId: Int,
    islem: Int,
    unreadCount: MutableState<Int>,
    gelenTalepState: MutableState<List<BildirimTalepModel>>,
    servisBildirimleriState: MutableState<List<PersonelBildirimModel>>,
    gelenDevirState: MutableState<List<PersonelDevirModel>>,
    alertMessageState: MutableState<String>,
    showAlertState: MutableState<Boolean>
) {
    val body = JSONObject().apply {
        put("talep_id", talepId)
        put("islem", islem) // 1 onay, aksi halde ret
    }.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

    val request = Request.Builder()
        .url("https://panel.example/app/bildirimler/talep_islem.php")
        .post(body)
        .build()

    try {
        // use closes the response whether parsing succeeds or throws. A missing body is read as an
        // empty JSON object, which has no status, so no state changes and no alert is shown.
        client.newCall(request).execute().use { response ->
            val resJson = JSONObject(response.body?.string() ?: "{}")

            if (resJson.optString("status") == "success") {
                withContext(Dispatchers.Main) {
                    gelenTalepState.value = gelenTalepState.value.filter { it.id != talepId }
                    // The count is rebuilt rather than decremented, so it follows the same rule as
                    // BildirimListeleri.okunmamisSayisi. With 3 talepler, 1 devir and 2 unread
                    // service items, removing one talep gives 2 + 1 + 2 = 5.
                    unreadCount.value = gelenTalepState.value.size + gelenDevirState.value.size +
                            servisBildirimleriState.value.count { it.durum == 0 }
                    alertMessageState.value = if (islem == 1) "Talep başarıyla onaylandı." else "Talep reddedildi."
                    showAlertState.value = true
                }
            }
        }
    } catch (e: Exception) {
        // İstek hataları kullanıcıya bildirilir; liste olduğu gibi kalır
        withContext(Dispatchers.Main) {
            alertMessageState.value = "Sunucuya bağlanılamadı."
            showAlertState.value = true
        }
    }
}
