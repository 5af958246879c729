/*
 * Fetches the schedules the session's service can request against, parses them into CizelgeItem
 * values and hands them to applyCizelgeler on the main thread. The blocking call and the parsing
 * run on the caller's dispatcher; only the state updates switch to Main. On any exception,
 * finishFetchLoading ends loading and the list is left as it was.
 */
package com.talvavio.nys.Talep

import androidx.compose.runtime.MutableState
import com.talvavio.nys.Auth.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

internal suspend fun loadTalepEdilebilirCizelgeler(
    session: UserSession,
    client: OkHttpClient,
    isLoading: MutableState<Boolean>,
    cizelgeler: MutableState<List<CizelgeItem>>,
    selectedCizelge: MutableState<CizelgeItem?>
) {
    try {
        val requestUrl =
            "https://app.example/app/talep/izin_talep.php?servis_kodu=${session.servisNysKodu}"

        val request = Request.Builder().url(requestUrl).get().build()

        client.newCall(request).execute().use { response ->
            val jsonResponse = JSONObject(response.body?.string() ?: "{}")
            val status = jsonResponse.optString("status")
            val array = jsonResponse.optJSONArray("cizelgeler")
            val items = mutableListOf<CizelgeItem>()

            // Any other status or a missing array gives an empty list, which is still applied.
            if (status == "success" && array != null) {
                for (i in 0 until array.length()) {
                    // getJSONObject throws on a non-object entry, which sends control to the
                    // catch.
                    val obj = array.getJSONObject(i)
                    items.add(
                        CizelgeItem(
                            id = obj.optInt("id"),
                            cizelgeNysKodu = obj.optString("cizelge_nys_kodu"),
                            servisNysKodu = obj.optString("servis_nys_kodu"),
                            tarihEtiket = obj.optString("tarih_etiket"),
                            yil = obj.optInt("yil"),
                            ay = obj.optInt("ay"),
                            durum = obj.optString("durum")
                        )
                    )
                }
            }

            withContext(Dispatchers.Main) {
                applyCizelgeler(items, isLoading, cizelgeler, selectedCizelge)
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            finishFetchLoading(isLoading)
        }
    }
}
