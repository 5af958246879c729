/*
 * Builds a JSON shift-swap request from the session, the caller's own shift and a chosen staff
 * member's shift, posts it with OkHttp and reports the outcome through shared Compose state. The
 * reply's status and message go to the Sonuc class, which fills the alert title, text and
 * visibility. Any exception goes to the Hata class, which sets only errorMessage. Both hand-offs
 * switch to the main dispatcher before touching state. The call itself uses blocking execute, so
 * it runs on whatever dispatcher the caller of gonder uses.
 */
package com.talvavio.nys.Team

import androidx.compose.runtime.MutableState
import com.talvavio.nys.Auth.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class NobetDegisimTalepGorunumuGonderTalepIstek(
    private val client: OkHttpClient,

    private val session: UserSession,
    private val staffNysKodu: String,
    private val myShift: ShiftItem,
    private val staffShift: ShiftItem,

    private val requestNote: MutableState<String>,
    private val alertTitle: MutableState<String>,
    private val alertMessage: MutableState<String>,
    private val showAlert: MutableState<Boolean>,
    private val errorMessage: MutableState<String>
) {

    suspend fun gonder() {
        val jsonBody = JSONObject().apply {
            put("servis_kodu", session.servisNysKodu)
            put("talep_eden_personel_kodu", session.personelNysKodu)    // Talebi yapan (sen)
            put("hedef_personel_kodu", staffNysKodu)                    // Hedef (ekipteki kişi)
            put("talep_edilen_tarih", myShift.tarih)                    // SENİN vardiyan
            put("talep_edilen_vardiya_id", myShift.vardiyaId)           // SENİN vardiyan
            put("hedef_tarih", staffShift.tarih)                        // HEDEF vardiya
            put("hedef_vardiya_id", staffShift.vardiyaId)               // HEDEF vardiya
            // The note is read once when gonder runs, so later edits to requestNote are not sent.
            put("not_icerigi", requestNote.value)
        }

        val mediaType = "application/json; charset=utf-8".toMediaType()
        val body = jsonBody.toString().toRequestBody(mediaType)

        val request = Request.Builder()
            .url("https://api.example/app/talep/talep_ekle.php")
            .post(body)
            .build()

        try {
            // use closes the response even when reading or parsing the body throws.
            client.newCall(request).execute().use { response ->
                val responseText = response.body?.string() ?: "{}"
                // Text that is not a JSON object throws here, so the catch below reports it
                // through errorMessage rather than as an alert.
                val json = JSONObject(responseText)

                val status = json.optString("status")
                val message = json.optString("message")

                withContext(Dispatchers.Main) {
                    NobetDegisimTalepGorunumuGonderTalepSonuc(
                        status = status,
                        message = message,
                        alertTitle = alertTitle,
                        alertMessage = alertMessage,
                        showAlert = showAlert
                    ).guncelle()
                }
            }

        } catch (e: Exception) {
            // Connection failures and parse failures both end here, and the alert states are left
            // unchanged.
            withContext(Dispatchers.Main) {
                NobetDegisimTalepGorunumuGonderTalepHata(
                    errorMessage = errorMessage
                ).guncelle()
            }
        }
    }
}
