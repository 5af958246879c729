/*
 * Posts a report notice for a schedule item. It packs session ids, the chosen dates, the upload
 * flag and the note into JSON, and sends it with a blocking OkHttp call. The reply's message, or a
 * fallback, goes to gonderRaporShowMessage on the main dispatcher, so the call itself belongs on a
 * background dispatcher.
 */
package com.talvavio.nys.Talep

import androidx.compose.runtime.MutableState
import com.talvavio.nys.Auth.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun raporuGonder(
    client: OkHttpClient,
    session: UserSession,
    item: CizelgeItem,
    selectedDates: MutableState<Set<String>>,
    isReportUploaded: MutableState<Boolean>,
    noteText: MutableState<String>,
    alertMessage: MutableState<String>,
    showAlert: MutableState<Boolean>
) {
    val json = JSONObject()
    json.put("servis_kodu", session.servisNysKodu)
    json.put("cizelge_nys_kodu", item.cizelgeNysKodu)
    json.put("personel_nys_kodu", session.personelNysKodu)
    json.put("personel_id", session.personelId)
    json.put("vardiya_id", 7)
    // An empty selection still sends an empty array, and the order follows the set's iteration.
    json.put("tarihler", JSONArray(selectedDates.value.toList()))
    json.put("yukleme_durumu", if (isReportUploaded.value) 1 else 0)
    json.put("not_icerigi", noteText.value)

    val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

    val request = Request.Builder()
        .url("https://api.example/app/talep/rapor_bildir.php")
        .post(body)
        .build()

    try {
        // use closes the response even when parsing throws.
        client.newCall(request).execute().use { response ->
            val responseBody = response.body?.string() ?: "{}"
            // A missing body becomes "{}", so parsing gives an empty object and the default
            // message is shown: success, or the error status on a failed reply.
            val result = JSONObject(responseBody)
            // A server "message" field wins; otherwise a 500 reply without one shows "Sunucu
            // hatası: 500".
            val message = result.optString("message", if (response.isSuccessful) "İşlem başarılı." else "Sunucu hatası: ${response.code}")

            withContext(Dispatchers.Main) {
                gonderRaporShowMessage(message, alertMessage, showAlert)
            }
        }
    } catch (e: Exception) {
        // Any exception lands here, including a failed connection or a body that is not valid
        // JSON.
        withContext(Dispatchers.Main) {
            gonderRaporShowMessage("Sunucuya bağlanılamadı.", alertMessage, showAlert)
        }
    }
}
