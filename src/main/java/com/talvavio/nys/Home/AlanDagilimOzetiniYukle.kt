/*
 * Posts the service code, staff code and date as JSON, reads the "alan_ozeti" string from the
 * reply and writes it into a Compose state on the main thread.
 */
package com.talvavio.nys.Home

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun alanDagilimOzetiniYukle(
    client: OkHttpClient,
    servisKodu: String,
    personelKodu: String,
    tarih: String,
    alanOzetiMetni: MutableState<String>
) {

    val json = JSONObject().apply {
        put("servis_nys_kodu", servisKodu)
        put("personel_nys_kodu", personelKodu)
        put("tarih", tarih)
    }

    val request = Request.Builder()
        .url("https://api.example/app/home/alan_dagilim_ozet_kart.php")
        .post(json.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
        .build()

    // Network and JSON parse failures are swallowed, so the previously shown summary stays
    // unchanged.
    try {

        // execute() blocks the calling thread until the reply arrives; use closes the response,
        // and a null body returns without touching the state.
        client.newCall(request).execute().use { response ->

            val body = response.body?.string() ?: return

            val obj = JSONObject(body)

            // A missing key yields an empty string, which clears the summary.
            val ozet = obj.optString("alan_ozeti", "")

            withContext(Dispatchers.Main) {
                alanOzetiMetni.value = ozet
            }
        }

    } catch (_: Exception) {}
}
