/*
 * Builds the request body and performs the blocking POST on Dispatchers.IO, then parses the reply
 * back on the caller's context and picks one of four outcomes: connection failure, unparseable
 * reply, success status or any other status.
 */
package com.talvavio.nys.Auth

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * Personelin girdigi servis koduna katilim talebini sunucuya kaydeder. Geri cagrilar ana is
 * parcaciginda calisir.
 */
suspend fun guncelleServisTalebi(
    personelId: Int,
    servisKodu: String,
    client: OkHttpClient,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    val yanit = try {
        withContext(Dispatchers.IO) {
            val json = JSONObject().apply {
                put("personel_id", personelId)
                put("servis_nys_kodu", servisKodu)
            }
            val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder().url("https://app.example/app/auth/servis_talebi.php").post(body).build()
            // execute() blocks, so it runs on Dispatchers.IO.
            client.newCall(request).execute().use { response -> response.body?.string() ?: "" }
        }
    } catch (e: Exception) {
        guncelleServisTalebiBaglantiHatasi(onError)
        return
    }

    // The HTTP status code is not consulted; only the body decides. A missing body becomes an
    // empty string, which JSONObject rejects, so that case lands in the reply-error path.
    val json = try {
        JSONObject(yanit)
    } catch (e: JSONException) {
        guncelleServisTalebiYanitHatasi(onError)
        return
    }

    if (json.optString("status") == "success") {
        guncelleServisTalebiBasari(onSuccess, json.optString("message", "Servis talebiniz iletildi."))
    } else {
        // The server's message is shown when present, otherwise the default text.
        onError(json.optString("message", "Servis talebi gönderilemedi."))
    }
}
