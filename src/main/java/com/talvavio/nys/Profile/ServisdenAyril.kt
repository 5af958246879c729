/*
 * Posts personel_id and the typed password, then reports one of three outcomes: failure when no
 * JSON arrived, allowed on a success status, and denied on any other reply.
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
 * Şifre doğrulanınca personeli servisinden ayırır; izin true, ret ya da bağlantı hatası false verir.
 */
suspend fun servisdenAyril(personelId: Int, sifre: String, onResult: (Boolean) -> Unit) {
    val json = withContext(Dispatchers.IO) {
        try {
            val params = JSONObject().apply {
                put("personel_id", personelId)
                put("sifre", sifre)
            }
            val body = params.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder()
                .url("https://api.example/app/profil/servisden_ayril.php")
                .post(body).build()
            // A connection error or a non-JSON body throws here and is turned into null. A missing
            // body is parsed as an empty object and ends up denied.
            OkHttpClient().newCall(request).execute().use { JSONObject(it.body?.string() ?: "{}") }
        } catch (_: Exception) {
            null
        }
    }
    when {
        json == null -> reportServisdenAyrilFailure(onResult)
        json.optString("status") == "success" -> notifyServiceExitAllowed(onResult)
        else -> notifyServiceExitDenied(onResult)
    }
}
