/*
 * Posts the id, the current password and the new password twice, and reports one of three results.
 * It reports a connection error when no JSON came back, a change on a success status, or an error
 * carrying the server's message.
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
 * Mevcut şifreyi doğrulatıp yenisini kaydettirir; sunucunun ret mesajı olduğu gibi iletilir.
 */
suspend fun sifreDegistir(
    personelId: Int,
    mevcutSifre: String,
    yeniSifre: String,
    yeniSifreTekrar: String,
    onResult: (success: Boolean, message: String) -> Unit
) {
    val json = withContext(Dispatchers.IO) {
        try {
            val params = JSONObject().apply {
                put("personel_id", personelId)
                put("mevcut_sifre", mevcutSifre)
                put("yeni_sifre", yeniSifre)
                put("yeni_sifre_tekrar", yeniSifreTekrar)
            }
            val body = params.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder()
                .url("https://api.example/app/profil/sifre_degistir.php")
                .post(body).build()
            // A network error or a non-JSON body throws and becomes null, which picks the
            // connection branch below.
            OkHttpClient().newCall(request).execute().use { JSONObject(it.body?.string() ?: "{}") }
        } catch (_: Exception) {
            null
        }
    }
    when {
        json == null -> reportPasswordConnectionError(onResult)
        // Any other status goes to the error branch; a reply without a message field gives the
        // default "Şifre değiştirilemedi."
        json.optString("status") == "success" -> reportPasswordChanged(onResult)
        else -> reportPasswordChangeError(onResult, json.optString("message", "Şifre değiştirilemedi."))
    }
}
