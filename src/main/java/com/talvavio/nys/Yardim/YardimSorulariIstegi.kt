/*
 * Fetches JSON from the help questions endpoint for the given offset, using a blocking GET on the
 * IO dispatcher, and returns the parsed object.
 */
package com.talvavio.nys.Yardim

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

// HTTP GET Fonksiyonu
suspend fun yardimSorulariIstegi(
    offset: Int,
    client: OkHttpClient
): JSONObject = withContext(Dispatchers.IO) {
    val istek = Request.Builder()
        .url("https://destek-servisi.example/app/yardim/sik_sorulan_sorular.php?offset=$offset")
        .get()
        .build()

    client.newCall(istek).execute().use { istekYanit ->
        val body = istekYanit.body?.string() ?: "{}"
        // The body is read first, but on a non-2xx status it is dropped and an Exception with the
        // status code is thrown.
        if (!istekYanit.isSuccessful) {
            throw Exception("Sunucu hatası: ${istekYanit.code}")
        }
        JSONObject(body)
    }
}
