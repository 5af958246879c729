/*
 * Fetches the coworkers of one user on one date from a remote endpoint and publishes the result
 * into two Compose states: the list, and a status message used when the list is empty. The
 * blocking request and JSON parsing run on the caller's context; only the state writes switch to
 * the main dispatcher.
 */
package com.talvavio.nys.Home

import androidx.compose.runtime.MutableState
import com.talvavio.nys.Auth.UserSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * execute() blocks the current thread, so the scope's dispatcher decides which thread waits.
 */
suspend fun CoroutineScope.fetchCoworkers(
    session: UserSession,
    apiDateString: String,
    client: OkHttpClient,
    arkadaslarListesi: MutableState<List<CoworkerDetail>>,
    durumMesaji: MutableState<String>
) {
    val urlString = "https://api.example/app/home/kimle_calisiyorsun.php?personel_id=${session.personelId}&tarih=$apiDateString"
    val request = Request.Builder().url(urlString).get().build()
    try {
        client.newCall(request).execute().use { response: Response ->
            val s = response.body?.string() ?: "{}"
            // A missing body becomes "{}", an empty object that falls through to the "nobody"
            // branch.
            val obj = JSONObject(s)

            val durum = obj.optString("durum")
            val arkadaslarArray = obj.optJSONArray("arkadaslar")

            withContext(Dispatchers.Main) {
                when {
                    // Leave status wins even if the response also carries an array.
                    durum == "izinli" -> {
                        arkadaslarListesi.value = emptyList()
                        durumMesaji.value = "Bugün izinlisiniz."
                    }
                    // A missing array and an empty one both reach the else branch.
                    arkadaslarArray != null && arkadaslarArray.length() > 0 -> {
                        val gecici = mutableListOf<CoworkerDetail>()
                        for (i in 0 until arkadaslarArray.length()) {
                            // A non-object element throws here and ends in the catch, while
                            // missing fields read as "".
                            val item = arkadaslarArray.getJSONObject(i)
                            gecici.add(
                                CoworkerDetail(
                                    item.optString("ad_soyad"),
                                    item.optString("rol"),
                                    item.optString("saat_araligi"),
                                    item.optString("detay_mesaj")
                                )
                            )
                        }
                        // The list is assigned once when complete, and the empty message marks
                        // that the list should be shown.
                        arkadaslarListesi.value = gecici
                        durumMesaji.value = ""
                    }
                    else -> {
                        arkadaslarListesi.value = emptyList()
                        durumMesaji.value = "Bu tarihte birlikte çalıştığınız kimse yok."
                    }
                }
            }
        }
    } catch (e: Exception) {
        // Network errors and non-JSON bodies both land here, with the same message.
        withContext(Dispatchers.Main) {
            arkadaslarListesi.value = emptyList()
            durumMesaji.value = "Veri çözümlenemedi."
        }
    }
}
