/*
 * Fetches the saved settings for the session's staff code with a POST whose action is "getir". If
 * the reply has success true, its data object goes to ayarlariUygula. That call is switched onto
 * the main dispatcher, where the Compose state is updated, while the blocking request runs on
 * whatever dispatcher the caller suspends on.
 */
package com.talvavio.nys.Ayarlar

import androidx.compose.runtime.MutableState
import com.talvavio.nys.Auth.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

// sunucudan ayarları çeker ve state değişkenlerine yazar.
internal suspend fun ayarlariSunucudanGetir(
    client: OkHttpClient,
    session: UserSession,
    alanDagilimOzeti: MutableState<Boolean>,
    epostaSorumluGorsun: MutableState<Boolean>,
    cepTelefonuEkipGorsun: MutableState<Boolean>,
    devirIstegiAl: MutableState<Boolean>,
    degisimIstegiAl: MutableState<Boolean>,
    vardiyaHatirlatma: MutableState<Boolean>,
    epostaAylikCizelge: MutableState<Boolean>,
    takvimButon: MutableState<Boolean>
) {
    val params = JSONObject().apply {
        put("personel_nys_kodu", session.personelNysKodu)
        put("action", "getir")
    }
    val body = params.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
    val request = Request.Builder()
        .url("https://nys.example/app/ayarlar/ayarlar.php")
        .post(body).build()
    // Malformed JSON, network errors and errors thrown inside ayarlariUygula all end in the empty
    // catch, and every state keeps its current value.
    try {
        client.newCall(request).execute().use { resp ->
            val json = JSONObject(resp.body?.string() ?: "{}")
            if (json.optBoolean("success", false)) {
                // This return exits the whole function, and use still closes the response.
                val data = json.optJSONObject("data") ?: return
                withContext(Dispatchers.Main) {
                    ayarlariUygula(data, alanDagilimOzeti, epostaSorumluGorsun, cepTelefonuEkipGorsun,
                        devirIstegiAl, degisimIstegiAl, vardiyaHatirlatma, epostaAylikCizelge, takvimButon)
                }
            }
        }
    } catch (_: Exception) {}
}
