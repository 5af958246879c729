package com.talvavio.nys.Talep

import androidx.compose.runtime.MutableState
import com.talvavio.nys.Auth.UserSession
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray

/**
 * Loads the service's staff for the handover list (GET /api/servis/{kod}/personeller). execute()
 * blocks the calling thread, so callers run this on Dispatchers.IO.
 */
internal fun loadDevirServisPersonelleri(
    client: OkHttpClient,
    session: UserSession,
    isLoading: MutableState<Boolean>,
    staffList: MutableState<List<ServisPersonelItem>>,
    errorMessage: MutableState<String?>
) {
    try {
        val request = Request.Builder()
            .url("https://nys.example/api/servis/${session.servisNysKodu}/personeller")
            .build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            // The body is read before this check, so it is consumed on both paths; on
            // a non-success status it is ignored and the list keeps its previous
            // value.
            if (!response.isSuccessful) {
                errorMessage.value = "Servis personelleri alınamadı."
            } else {
                val array = JSONArray(body)
                // Replaces the whole list in one assignment. Missing keys come through
                // as an empty string from optString and as 0 from optInt, so a
                // malformed entry still shows as a row.
                staffList.value = (0 until array.length()).map { i ->
                    val obj = array.getJSONObject(i)
                    ServisPersonelItem(
                        id = obj.optInt("id"),
                        servisKodu = obj.optString("servisKodu"),
                        adSoyad = obj.optString("adSoyad"),
                        personelNysKodu = obj.optString("personelNysKodu"),
                        personelId = obj.optInt("personelId")
                    )
                }
            }
        }
    } catch (e: Exception) {
        // If the exception has no message, errorMessage stays null and the screen
        // falls through to the empty-list text, because staffList is still empty.
        errorMessage.value = e.message
    } finally {
        // Runs on success, HTTP error and exception alike, so the spinner always gives
        // way to the error, empty or list branch once the call ends.
        isLoading.value = false
    }
}
