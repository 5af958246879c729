package com.talvavio.nys.Auth

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Personelin sunucudaki guncel durumunu ve servis kodunu okur. Sonuc cagiranin ekran durumunu
 * degistirdigi icin geri cagrilar ana is parcaciginda calisir.
 */
suspend fun durumuKontrolEt(
    personelId: Int,
    client: OkHttpClient,
    onSuccess: (Int, String) -> Unit,
    onError: (String) -> Unit
) {
    val json = try {
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("https://app.example/app/auth/durum_kontrol.php?personel_id=$personelId")
                .get()
                .build()
            // execute() blocks, so it runs on Dispatchers.IO.
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) JSONObject(response.body?.string() ?: "{}") else null
            }
        }
    } catch (e: Exception) {
        DurumuKontrolEtSunucuHatasi(onError).execute()
        return
    }

    when {
        json == null -> DurumuKontrolEtSunucuHatasi(onError).execute()
        json.optString("status") == "success" && json.has("durum") ->
            DurumuKontrolEtBasarili(onSuccess, json.optInt("durum"), json.optString("servis_nys_kodu")).execute()
        else -> DurumuKontrolEtDurumHatasi(onError).execute()
    }
}
