/*
 * Fetches a service's announcements with a plain GET on IO and maps the JSON body to
 * DuyuruResponse. A new client and a new Gson are created for each call.
 */
package com.talvavio.nys.Duyurular

import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Servisin duyurularını çeker; bağlantı ya da çözümleme hatasında null döner.
 */
suspend fun duyurulariGetir(servisKodu: String): DuyuruResponse? = withContext(Dispatchers.IO) {
    try {
        val url = "https://api.example/app/duyurular/duyurular.php".toHttpUrl().newBuilder()
            .addQueryParameter("servis_kodu", servisKodu).build()
        OkHttpClient().newCall(Request.Builder().url(url).get().build()).execute().use { response ->
            Gson().fromJson(response.body?.string() ?: "", DuyuruResponse::class.java)
        }
    } catch (_: Exception) {
        null
    }
}
