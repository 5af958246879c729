/*
 * Sends a POST with the notification id as JSON and, if the reply's status is "success", marks the
 * matching service notification read (durum = 1) and recomputes the unread badge count. The
 * response is read on the calling thread, while the Compose state writes happen on Main. Any
 * exception is swallowed, leaving state as it was.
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

suspend fun bildirimOkunduIstegi(
    client: OkHttpClient,
    bildirimId: Int,
    unreadCount: MutableState<Int>,
    servisBildirimleriState: MutableState<List<PersonelBildirimModel>>,
    gelenTalepState: MutableState<List<BildirimTalepModel>>,
    gelenDevirState: MutableState<List<PersonelDevirModel>>
) {
    // The body is a one-field object, e.g. {"bildirim_id":42}.
    val body = JSONObject().apply {
        put("bildirim_id", bildirimId)
    }.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

    val request = Request.Builder()
        .url("https://backend.example/app/bildirimler/bildirim_okundu.php")
        .post(body)
        .build()

    try {
        // execute() blocks the calling thread (bildirimOkunduYap runs this on Dispatchers.IO), and
        // only the state updates below are moved to Main.
        client.newCall(request).execute().use { response ->
            val json = JSONObject(response.body?.string() ?: "{}")
            if (json.optString("status") == "success") {
                withContext(Dispatchers.Main) {
                    val index = servisBildirimleriState.value.indexOfFirst { it.id == bildirimId }
                    // If the id is no longer in the list, neither the item nor the count is
                    // touched.
                    if (index != -1) {
                        // mark the notification as read
                        val updated = servisBildirimleriState.value[index].copy(durum = 1)
                        // A new list is assigned rather than editing in place, so the state
                        // receives a different value and observers are notified.
                        servisBildirimleriState.value = servisBildirimleriState.value.toMutableList().apply {
                            this[index] = updated
                        }
                        // The count is requests plus transfers plus unread service items, e.g. 2 +
                        // 1 + 3 = 6.
                        unreadCount.value = (gelenTalepState.value.size
                                + gelenDevirState.value.size
                                + servisBildirimleriState.value.count { it.durum == 0 })
                    }
                }
            }
        }
    } catch (e: Exception) {
        // request failures are ignored
    }
}
