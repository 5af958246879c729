/*
 * Fetches one staff member's team details for the current month with a blocking HTTP GET, parses
 * the JSON reply, and writes the fields into the caller's Compose state holders on the main
 * thread. Callers must run it off the main thread because execute() blocks.
 */
package com.talvavio.nys.Team

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.talvavio.nys.Auth.UserSession
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

internal suspend fun fetchEkipDetay(
    session: UserSession,
    staffId: Int,
    client: OkHttpClient,
    isLoading: MutableState<Boolean>,
    cizelgeDurumu: MutableState<String>,
    ortakNobetSayisi: MutableIntState,
    enYakinTarih: MutableState<String?>,
    cepTelefonu: MutableState<String?>
) {
    try {
        val servisKodu = session.servisNysKodu
        val girisPersonelId = session.personelId
        val takvim = Calendar.getInstance()
        val yil = takvim.get(Calendar.YEAR)
        // Calendar.MONTH counts from zero, so March is sent as 3.
        val ay = takvim.get(Calendar.MONTH) + 1
        val url =
            "https://service.example/app/ekip/ekip_detay.php?servis_kodu=$servisKodu&giris_personel_id=$girisPersonelId&hedef_personel_id=$staffId&yil=$yil&ay=$ay"

        client.newCall(Request.Builder().url(url).get().build()).execute().use { res ->
            val body = res.body?.string() ?: "{}"
            val json = JSONObject(body)

            val durum = json.optString("durum", "taslak")
            val ortakSayi = json.optInt("ortak_nobet_sayisi", 0)
            val yakinTarih = json.optString("en_yakin_tarih")
            val cepTel = json.optString("cep_telefonu")

            withContext(Dispatchers.Main) {
                isLoading.value = false
                cizelgeDurumu.value = durum
                ortakNobetSayisi.intValue = ortakSayi
                // An absent key yields an empty string and a JSON null yields the text "null";
                // both become Kotlin null.
                enYakinTarih.value = if (yakinTarih.isNullOrEmpty() || yakinTarih == "null") null else yakinTarih
                cepTelefonu.value = if (cepTel.isNullOrEmpty() || cepTel == "null") null else cepTel
            }
        }
    } catch (e: Exception) {
        // Network and parse failures only clear the loading flag, leaving the other states as they
        // were.
        withContext(Dispatchers.Main) {
            isLoading.value = false
        }
    }
}
