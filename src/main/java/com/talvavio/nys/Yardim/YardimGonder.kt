/*
 * Sends a help request as a JSON POST built from the session's contact details and codes plus the
 * chosen type and message. It then reports the outcome through the caller's Compose state holders.
 * The blocking network call runs on the IO dispatcher, and the state is written back only after it
 * returns. gonderiliyor is only ever set to false here, in the finally block, whatever the
 * outcome.
 */
package com.talvavio.nys.Yardim

import androidx.compose.runtime.MutableState
import com.talvavio.nys.Auth.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

// API'ye Veriyi Gönderme Fonksiyonu
suspend fun yardimGonder(
    client: OkHttpClient,
    session: UserSession,
    yardimTuru: MutableState<String>,
    mesaj: MutableState<String>,
    sonucBasarili: MutableState<Boolean>,
    sonucMesaji: MutableState<String?>,
    gonderiliyor: MutableState<Boolean>
) {
    try {
        // Building the body and the synchronous execute call both run on Dispatchers.IO, and only
        // the parsed JSONObject comes back.
        val result = withContext(Dispatchers.IO) {
            val json = JSONObject().apply {
                // Email, phone and message are trimmed, but the two session codes and yardimTuru
                // are sent as they are.
                put("eposta", session.ePosta.trim())
                put("telefon", session.telefon.trim())
                put("servis_nys_kodu", session.servisNysKodu)
                put("personel_kodu", session.personelNysKodu)
                put("yardim_turu", yardimTuru.value)
                put("mesaj", mesaj.value.trim())
            }

            val requestBody = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

            val request = Request.Builder()
                .url("https://destek-servisi.example/gmail/yardim_gonder.php")
                .post(requestBody)
                .build()

            client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string() ?: "{}"
                JSONObject(responseBody)
            }
        }

        // Only the response's success field decides the outcome; the HTTP status code is never
        // checked.
        if (result.optBoolean("success", false)) {
            sonucBasarili.value = true
            sonucMesaji.value = "Talebiniz başarıyla ulaştı. En geç 48 saat içerisinde tarafınıza geri dönüş sağlanacaktır."
            // The form fields are cleared only on success, so after a failure the user's input
            // stays for a retry.
            mesaj.value = ""
            yardimTuru.value = ""
        } else {
            sonucBasarili.value = false
            sonucMesaji.value = result.optString("message", "Yardım talebi gönderilemedi.")
        }

    } catch (e: Exception) {
        // Any exception from the request, the call or the JSON parsing ends here, and the form
        // fields keep their values.
        sonucBasarili.value = false
        sonucMesaji.value = "Bağlantı sırasında bir hata oluştu. Lütfen internet bağlantınızı kontrol ederek tekrar deneyin."
    } finally {
        gonderiliyor.value = false
    }
}
