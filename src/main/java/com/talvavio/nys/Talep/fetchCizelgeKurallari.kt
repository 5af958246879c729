/*
 * Fetches schedule rules for the session's service code with a synchronous OkHttp call and
 * publishes them to Compose state on the main dispatcher.
 */
package com.talvavio.nys.Talep

import androidx.compose.runtime.MutableState
import com.talvavio.nys.Auth.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

internal suspend fun loadCizelgeKurallari(
    session: UserSession,
    client: OkHttpClient,
    kurallarListesi: MutableState<List<String>>
) {
    // Any network or JSON exception leaves kurallarListesi unchanged.
    try {
        val url = "https://api.example/app/talep/cizelge_kurallarini_cek.php?servis_kodu=${session.servisNysKodu}"
        val request = Request.Builder().url(url).get().build()

        client.newCall(request).execute().use { response ->
            val responseBody = response.body?.string() ?: "{}"
            val json = JSONObject(responseBody)
            val status = json.optString("status")
            val rawKurallar = json.optJSONArray("kurallar")

            val geciciListe = mutableListOf<String>()
            // Any status other than success, or a missing kurallar array, still replaces the shown
            // list with an empty one.
            if (status == "success" && rawKurallar != null) {
                for (i in 0 until rawKurallar.length()) {
                    val kuralObj = rawKurallar.getString(i)
                    geciciListe.add(kuralObj)
                }
            }

            withContext(Dispatchers.Main) {
                updateKurallarListesi(kurallarListesi, geciciListe)
            }
        }
    } catch (_: Exception) {
        // Arka plandaki bu hata sessizlestiriliyor.
    }
}
