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

/**
 * Asks the server to delete one of the session's requests and drops it from talepListesi when the
 * server agrees. execute() blocks, so callers run this on Dispatchers.IO; a refusal or a failure
 * leaves the list as it is.
 */
internal suspend fun talepSilIo(
    client: OkHttpClient,
    id: Int,
    session: UserSession,
    talepListesi: MutableState<List<TalepModel>>
) {
    val json = JSONObject()
    json.put("talep_id", id)
    json.put("personel_nys_kodu", session.personelNysKodu)

    val request = Request.Builder()
        .url("https://api.example/app/talep/talep_sil.php")
        .post(json.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
        .build()

    try {
        client.newCall(request).execute().use { response ->
            val status = JSONObject(response.body?.string() ?: "{}").optString("status")
            if (status == "success") {
                withContext(Dispatchers.Main) {
                    talepListesi.value = talepListesi.value.filter { it.id != id }
                }
            }
        }
    } catch (_: Exception) {
        // The card stays; the next load shows the server's state.
    }
}
