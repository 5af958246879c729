/*
 * Fetches one person's profile by posting personel_id, then picks one of three notifyProfile*
 * outcomes. It reports a load failure when no JSON came back and not found when the status is not
 * success or data is missing. Otherwise it reports a PersonelModel built from data.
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
 * Profil bilgilerini sunucudan çeker. Sonuç çağıranın coroutine'inde notifyProfile* ile verilir:
 * bulunursa PersonelModel, bulunamaz ya da bağlantı kurulamazsa null.
 */
suspend fun profilBilgileriniGetir(personelId: Int, onResult: (PersonelModel?) -> Unit) {
    val json = withContext(Dispatchers.IO) {
        try {
            val body = JSONObject().put("personel_id", personelId).toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder()
                .url("https://api.example/app/profil/profil_getir.php")
                .post(body).build()
            // A new OkHttpClient is made per call; a network error or a body that is not JSON
            // throws here and becomes null.
            OkHttpClient().newCall(request).execute().use { JSONObject(it.body?.string() ?: "{}") }
        } catch (_: Exception) {
            null
        }
    }
    val data = json?.optJSONObject("data")
    when {
        json == null -> notifyProfileLoadFailed(onResult)
        // Example: a reply with status success but no data object lands here, not in the failure
        // branch. This branching runs after withContext returns, back on the caller's context.
        json.optString("status") != "success" || data == null -> notifyProfileNotFound(onResult)
        else -> notifyProfileLoaded(
            onResult,
            PersonelModel(
                ad = data.optString("ad"),
                soyad = data.optString("soyad"),
                eposta = data.optString("e_posta"),
                telefon = data.optString("telefon"),
                unvan = data.optString("unvan"),
                cinsiyet = data.optString("cinsiyet"),
                servisNysKodu = data.optString("servis_nys_kodu"),
                personelNysKodu = data.optString("personel_nys_kodu"),
                hastaneAdi = data.optString("hastane_adi"),
                servisAdi = data.optString("servis_adi")
            )
        )
    }
}
