/*
 * Fetches the report schedules for the session's service code, parses them into CizelgeItem
 * objects and publishes them to Compose state on the main thread. The loading flag is cleared on
 * success and on failure, while the list and selection change only after a parsed response.
 */
package com.talvavio.nys.Talep

import androidx.compose.runtime.MutableState

import com.talvavio.nys.Auth.UserSession

import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

suspend fun loadRaporVerileri(
    session: UserSession,
    client: OkHttpClient,
    isLoading: MutableState<Boolean>,
    cizelgeler: MutableState<List<CizelgeItem>>,
    selectedCizelge: MutableState<CizelgeItem?>
) {
    try {
        // The service code is URL-encoded so spaces or ampersands cannot break the query string.
        val url = "https://portal.example/app/talep/rapor_bildir.php?servis_kodu=" +
            URLEncoder.encode(session.servisNysKodu, "UTF-8")
        val request = Request.Builder().url(url).get().build()
        // execute blocks the caller's thread, and use closes the response afterwards.
        client.newCall(request).execute().use { response ->
            val bodyStr = response.body?.string() ?: "{}"
            val json = JSONObject(bodyStr)
            val status = json.optString("status")
            val arr = json.optJSONArray("cizelgeler")

            val items = mutableListOf<CizelgeItem>()
            // Any status other than "success", or a missing array, still replaces the list with an
            // empty one.
            if (status == "success" && arr != null) {
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    items.add(
                        CizelgeItem(
                            id = o.optInt("id"),
                            cizelgeNysKodu = o.optString("cizelge_nys_kodu"),
                            servisNysKodu = o.optString("servis_nys_kodu"),
                            tarihEtiket = o.optString("tarih_etiket"),
                            yil = o.optInt("yil"),
                            ay = o.optInt("ay"),
                            durum = o.optString("durum")
                        )
                    )
                }
            }

            withContext(Dispatchers.Main) {
                isLoading.value = false
                cizelgeler.value = items
                // Selection resets to the first schedule, or null when none came back.
                selectedCizelge.value = items.firstOrNull()
            }
        }
    } catch (_: Exception) {
        withContext(Dispatchers.Main) {
            isLoading.value = false
        }
    }
}
