/*
 * Sends the eight toggle states to the settings endpoint as one blocking JSON POST with action
 * "guncelle", keyed by the session's staff code. It only reads each MutableState and never writes
 * one, so the values shown on screen stay as they are whether the save succeeds or fails.
 */
package com.talvavio.nys.Ayarlar

import androidx.compose.runtime.MutableState
import com.talvavio.nys.Auth.UserSession
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

// ayarları sunucuya kaydeder; hata olursa sessizce geçilir.
internal fun ayarlaKaydet(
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
        put("action", "guncelle")
        // true goes out as 1 and false as 0, the same integer form ayarlariUygula reads back; for
        // example, a reminder switched off is sent as vardiya_hatirlatma 0.
        put("alan_dagilim_ozeti", if (alanDagilimOzeti.value) 1 else 0)
        put("eposta_sorumlu_gorsun", if (epostaSorumluGorsun.value) 1 else 0)
        put("cep_telefonu_ekip_gorsun", if (cepTelefonuEkipGorsun.value) 1 else 0)
        put("devir_istegi_al", if (devirIstegiAl.value) 1 else 0)
        put("degisim_istegi_al", if (degisimIstegiAl.value) 1 else 0)
        put("vardiya_hatirlatma", if (vardiyaHatirlatma.value) 1 else 0)
        put("eposta_aylik_cizelge", if (epostaAylikCizelge.value) 1 else 0)
        put("takvim_buton", if (takvimButon.value) 1 else 0)
    }
    val body = params.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
    val request = Request.Builder().url("https://nys.example/app/ayarlar/ayarlar.php").post(body).build()
    // execute blocks the calling thread, so on Android it must run off the main thread. The
    // response is closed without being read, and any exception, such as a network failure, is
    // dropped without telling the caller.
    try { client.newCall(request).execute().close() } catch (_: Exception) {}
}
