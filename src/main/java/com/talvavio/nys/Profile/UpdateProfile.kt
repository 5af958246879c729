/*
 * Sends the five profile fields as one JSON POST on the IO dispatcher, then calls one of three
 * report helpers back on the caller's context. Any thrown exception, including a reply body that
 * is not JSON, yields null and takes the connection-error path. A missing body parses as an empty
 * object, has no status and takes the update-error path.
 */
package com.talvavio.nys.Profile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Ad, soyad, cinsiyet ve telefonu sunucuya kaydeder; sonuç çağıranın coroutine'inde bildirilir.
 */
suspend fun updateProfile(
    personelId: Int,
    ad: String,
    soyad: String,
    cinsiyet: String,
    telefon: String,
    onResult: (success: Boolean, message: String) -> Unit
) {
    val json = withContext(Dispatchers.IO) {
        try {
            val params = JSONObject().apply {
                put("personel_id", personelId)
                put("ad", ad)
                put("soyad", soyad)
                put("cinsiyet", cinsiyet)
                put("telefon", telefon)
            }
            val body = params.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder()
                .url("https://api.example/app/profil/profil_guncelle.php")
                .post(body).build()
            OkHttpClient().newCall(request).execute().use { JSONObject(it.body?.string() ?: "{}") }
        } catch (_: Exception) {
            null
        }
    }
    when {
        json == null -> reportProfileConnectionError(onResult)
        // Only the exact status text "success" counts; any other or absent value falls to the
        // update-error report.
        json.optString("status") == "success" -> reportProfileUpdated(onResult)
        else -> reportProfileUpdateError(onResult)
    }
}
