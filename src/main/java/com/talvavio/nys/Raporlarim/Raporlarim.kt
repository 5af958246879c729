/*
 * Sends the session's personnel code as JSON to the reports endpoint, turns the returned data
 * array into RaporModel objects and publishes the result into Compose state on the main
 * dispatcher. The request runs with the blocking execute() on whatever dispatcher the caller uses.
 * Only the state writes switch to the main thread.
 */
package com.talvavio.nys.Raporlarim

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
 * isLoading is only ever set to false here, so the caller sets it to true beforehand; errorMessage
 * is written only on an exception.
 */
suspend fun raporlariGetir(
    client: OkHttpClient,
    session: UserSession,
    isLoading: MutableState<Boolean>,
    raporListesi: MutableState<List<RaporModel>>,
    errorMessage: MutableState<String>
) {
    val json = JSONObject().apply { put("personel_nys_kodu", session.personelNysKodu) }
    val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
    val request = Request.Builder()
        .url("https://api.example/app/raporlarim/raporlarim.php")
        .post(body)
        .build()

    try {
        client.newCall(request).execute().use { response ->
            val responseBody = response.body?.string() ?: "{}"
            val jsonObj = JSONObject(responseBody)
            val status = jsonObj.optString("status")
            val jsonArray = jsonObj.optJSONArray("data")

            val gecici = ArrayList<RaporModel>()

            // A status other than "success", or a missing data array, gives an empty list rather
            // than an error.
            if (status == "success" && jsonArray != null) {
                for (i in 0 until jsonArray.length()) {
                    val obj = jsonArray.getJSONObject(i)
                    gecici.add(
                        RaporModel(
                            id = obj.optInt("id"),
                            personelAdSoyad = obj.optString("personel_ad_soyad"),
                            personelUnvan = obj.optString("personel_unvan"),
                            tarih = obj.optString("tarih"),
                            // PHP 'null' stringi döndürüyorsa düzelt
                            notIcerigi = obj.optString("not_icerigi").let { if (it == "null") null else it },
                            yuklemeDurumu = obj.optInt("yukleme_durumu"),
                            durum = obj.optInt("durum"),
                            olusturmaTarihi = obj.optString("olusturma_tarihi"),
                            durumMetin = obj.optString("durum_metin")
                        )
                    )
                }
            }
            withContext(Dispatchers.Main) {
                isLoading.value = false
                // A fresh ArrayList gives the state a new instance on every load.
                raporListesi.value = ArrayList(gecici)
            }
        }
    } catch (e: Exception) {
        // Network failures, malformed JSON and a non-object array entry all land here.
        // raporListesi keeps its previous value.
        withContext(Dispatchers.Main) {
            isLoading.value = false
            errorMessage.value = "Bağlantı hatası"
        }
    }
}
