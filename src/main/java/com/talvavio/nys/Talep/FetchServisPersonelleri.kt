/*
 * Loads the staff of the session's service from a server endpoint, leaves out the session's own
 * person, and publishes the result into Compose state. loadServisPersonelleri posts a JSON body
 * and makes a blocking call. It parses the "data" entries into ServisPersonelItem values, then
 * switches to the main dispatcher. There it either applies the list or sets an error, and both
 * paths end the loading flag.
 */
package com.talvavio.nys.Talep

import androidx.compose.runtime.MutableState
import com.talvavio.nys.Auth.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun loadServisPersonelleri(
    client: OkHttpClient,
    session: UserSession,
    isLoading: MutableState<Boolean>,
    staffList: MutableState<List<ServisPersonelItem>>,
    errorMessage: MutableState<String?>
) {
    try {
        val json = JSONObject().apply {
            put("servis_kodu", session.servisNysKodu)
            put("haric_personel_nys", session.personelNysKodu)
        }
        val request = Request.Builder()
            .url("https://api.example/app/talep/servis_personellerini_cek.php")
            .post(json.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        // execute() blocks the caller's thread because no dispatcher is chosen here; use closes
        // the response on every path.
        client.newCall(request).execute().use { response ->
            val body = response.body?.string()
            // A null body parses as an empty object and yields an empty list, while a non-JSON
            // body throws and ends in the error path.
            val root = JSONObject(body ?: "{}")
            val status = root.optString("status")
            val dataArr = root.optJSONArray("data")
            val parsed = ArrayList<ServisPersonelItem>()
            // Any status other than "success", or a missing array, gives an empty list instead of
            // an error message.
            if (status == "success" && dataArr != null) {
                for (i in 0 until dataArr.length()) {
                    val obj = dataArr.getJSONObject(i)
                    parsed.add(
                        ServisPersonelItem(
                            obj.optInt("id"),
                            obj.optString("servis_kodu"),
                            obj.optInt("personel_id"),
                            obj.optString("personel_nys_kodu"),
                            obj.optString("ad_soyad")
                        )
                    )
                }
            }
            // The state is written on the main thread, after parsing has finished off it.
            withContext(Dispatchers.Main) {
                applyStaffList(parsed, isLoading, session, staffList)
            }
        }
    } catch (e: Exception) {
        // Network, HTTP-body and JSON parse failures all land here.
        withContext(Dispatchers.Main) {
            showFetchError(isLoading, errorMessage)
        }
    }
}

/**
 * Ends the loading and shows the list without the session's own person, in case the server sends
 * it back.
 */
private fun applyStaffList(
    parsed: List<ServisPersonelItem>,
    isLoading: MutableState<Boolean>,
    session: UserSession,
    staffList: MutableState<List<ServisPersonelItem>>
) {
    isLoading.value = false
    // Example: a session code "P1" with a parsed list of P1, P2 and P3 shows only P2 and P3.
    staffList.value = parsed.filter { it.personelNysKodu != session.personelNysKodu }
}

private fun showFetchError(isLoading: MutableState<Boolean>, errorMessage: MutableState<String?>) {
    isLoading.value = false
    // errorMessage is never cleared by a later successful load.
    errorMessage.value = "Servis personelleri alınamadı."
}
