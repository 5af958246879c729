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

internal suspend fun sendBoslukTalebi(
    client: OkHttpClient,
    session: UserSession,
    cizelge: CizelgeItem,
    selectedDates: MutableState<Set<String>>,
    noteText: MutableState<String>,
    alertMessage: MutableState<String>,
    showAlert: MutableState<Boolean>
) {
    try {
        val payload = JSONObject().apply {
            put("servis_kodu", session.servisNysKodu)
            put("cizelge_nys_kodu", cizelge.cizelgeNysKodu)
            put("talep_eden_personel_kodu", session.personelNysKodu)
            // Dates go out in the set's iteration order, each at most once.
            put("tarihler", JSONArray(selectedDates.value.toList()))
            put("not_icerigi", noteText.value)
        }

        val body = payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

        val request = Request.Builder()
            .url("https://app.example/app/talep/bosluk_talep_kaydet.php")
            .post(body)
            .build()

        client.newCall(request).execute().use { response ->
            val json = JSONObject(response.body?.string() ?: "{}")
            // The server's message is shown when the key is present; otherwise this default text
            // is used, or the error status on a failed reply.
            val message = json.optString("message", if (response.isSuccessful) "Boşluk talebiniz başarıyla gönderildi." else "Sunucu hatası: ${response.code}")

            // MutableState fields are written on Main, where the UI reads them.
            withContext(Dispatchers.Main) {
                alertMessage.value = message
                showAlert.value = true
            }
        }
    } catch (e: Exception) {
        // Any failure, including a body that is not JSON, is reported as one; nothing was saved.
        withContext(Dispatchers.Main) {
            alertMessage.value = "Sunucuya bağlanılamadı."
            showAlert.value = true
        }
    }
}
