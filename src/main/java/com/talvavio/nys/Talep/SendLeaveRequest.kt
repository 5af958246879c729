/*
 * Sends a leave request to the server and reports the outcome through Compose state. It builds a
 * JSON payload from the session, schedule, shift, chosen dates and note, posts it with a blocking
 * OkHttp call on the caller's dispatcher, then sets alertMessage before raising showAlert on the
 * main thread.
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

suspend fun sendIzinTalebi(
    client: OkHttpClient,
    session: UserSession,
    cizelge: CizelgeItem,
    vardiya: IzinVardiyaItem,
    selectedDates: MutableState<Set<String>>,
    noteText: MutableState<String>,
    alertMessage: MutableState<String>,
    showAlert: MutableState<Boolean>
) {
    val jsonBody = JSONObject().apply {
        put("servis_kodu", session.servisNysKodu)
        put("cizelge_nys_kodu", cizelge.cizelgeNysKodu)
        put("personel_nys_kodu", session.personelNysKodu)
        put("personel_id", session.personelId)
        put("vardiya_id", vardiya.id)
        // The date set becomes a JSON array in the set's iteration order; an empty selection sends
        // an empty array.
        put("tarihler", JSONArray(selectedDates.value.toList()))
        put("not_icerigi", noteText.value)
    }

    val body = jsonBody.toString()
        .toRequestBody("application/json; charset=utf-8".toMediaType())

    val request = Request.Builder()
        .url("https://api.example/app/talep/izin_talep.php")
        .post(body)
        .build()

    try {
        // use closes the response after the body is read, including when parsing throws.
        client.newCall(request).execute().use { response ->
            val bodyStr = response.body?.string() ?: "{}"
            val json = JSONObject(bodyStr)
            // A message from the server is shown whenever present; otherwise, for example, a 500
            // reply without one shows "Sunucu hatası: 500".
            val msg = json.optString("message", if (response.isSuccessful) "İzin talebi gönderildi." else "Sunucu hatası: ${response.code}")
            withContext(Dispatchers.Main) {
                alertMessage.value = msg
                showAlert.value = true
            }
        }
    } catch (e: Exception) {
        // Any request or parse error is reported as a failure
        withContext(Dispatchers.Main) {
            alertMessage.value = "Sunucuya bağlanılamadı."
            showAlert.value = true
        }
    }
}
