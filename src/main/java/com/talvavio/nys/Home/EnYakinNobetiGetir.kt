/*
 * Posts the service and staff codes as JSON to the nearest-shift endpoint and reads the reply. On
 * "success" it hands the parsed fields to applyNextShift on the main dispatcher, then passes the
 * returned date to alanDagilimOzetiniGetir with the same client, scope and codes. Any other status
 * calls clearNextShift instead. Exceptions are swallowed, so a failed request or parse leaves the
 * UI states as they were.
 */
package com.talvavio.nys.Home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun enYakinNobetiHesapla(
    client: OkHttpClient,
    servisKodu: String,
    personelKodu: String,
    hasShift: MutableState<Boolean>,
    nobetTarihi: MutableState<String>,
    vardiyaSaatSayisi: MutableState<String>,
    vardiyaAraligi: MutableState<String>,
    vardiyaRenk: MutableState<Color>,
    kalanSure: MutableState<String>,
    coroutineScope: CoroutineScope,
    alanOzetiMetni: MutableState<String>
) {
    try {
        val url = "https://api.example/app/home/en_yakin_nobet.php"
        val jsonBody = JSONObject().apply {
            put("servis_nys_kodu", servisKodu)
            put("personel_nys_kodu", personelKodu)
        }

        val requestBody = jsonBody.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        // execute() is synchronous and blocks the current thread, and use closes the response
        // afterwards. A null body returns from use without calling either applyNextShift or
        // clearNextShift.
        client.newCall(request).execute().use { response ->
            val bodyString = response.body?.string() ?: return@use
            val jsonObject = JSONObject(bodyString)
            // A missing status key makes optString return an empty string, so it falls to the
            // clear branch like any other non-success value.
            if (jsonObject.optString("status") == "success") {
                val tarih = jsonObject.optString("tarih", "")
                // Missing fields fall back to these defaults, so a reply without saat_sayisi shows
                // 8 hours. A missing tarih becomes an empty string and is still passed on.
                val saatSayisi = jsonObject.optInt("saat_sayisi", 8)
                val saatAraligi = jsonObject.optString("saat_araligi", "08:00 - 16:00")
                val cssClass = jsonObject.optString("css_class", "badge-blue")

                // The state writes run on Main because these MutableState values back Compose UI.
                // The response stays open during this suspension.
                withContext(Dispatchers.Main) {
                    applyNextShift(
                        tarih,
                        saatSayisi,
                        saatAraligi,
                        cssClass,
                        hasShift,
                        nobetTarihi,
                        vardiyaSaatSayisi,
                        vardiyaAraligi,
                        vardiyaRenk,
                        kalanSure
                    )
                }

                // Runs only after applyNextShift has returned and uses the same tarih, so the
                // summary matches the shown shift.
                alanDagilimOzetiniGetir(
                    coroutineScope = coroutineScope,
                    client = client,
                    alanOzetiMetni = alanOzetiMetni,
                    servisKodu = servisKodu,
                    personelKodu = personelKodu,
                    tarih = tarih
                )
            } else {
                withContext(Dispatchers.Main) {
                    clearNextShift(
                        hasShift,
                        nobetTarihi,
                        vardiyaSaatSayisi,
                        vardiyaAraligi,
                        vardiyaRenk,
                        kalanSure,
                        alanOzetiMetni
                    )
                }
            }
        }
    } catch (e: Exception) {
        // Hata durumunda sessiz kalınır
    }
}
