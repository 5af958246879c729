/*
 * Fetches one month's schedule for a service with a GET, parses the reply into models on the IO
 * dispatcher and calls a callback on the main thread. Because each callback runs inside a
 * suspending withContext, the function returns only after that callback has finished, which lets a
 * caller clear a loading flag right after the call.
 */
package com.talvavio.nys.Schedule

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * Loads the service's schedule of a month and hands the parsed parts to onSuccess on the main
 * thread (a null CizelgeModel when no schedule is stored for that month).
 */
suspend fun cizelgeyiGetir(
    client: OkHttpClient,
    servisKodu: String,
    yil: Int,
    ay: Int,
    onSuccess: (CizelgeModel?, List<PersonelModel>, List<NobetModel>, List<OzetModel>, List<String>, Map<String, String>) -> Unit,
    onError: (String) -> Unit
) = withContext(Dispatchers.IO) {
    try {
        val url = "https://schedule.example/app/cizelge/cizelge.php" +
                "?servis_kodu=${URLEncoder.encode(servisKodu, "UTF-8")}&yil=$yil&ay=$ay"
        client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
            val json = JSONObject(response.body?.string() ?: "{}")
            // A missing body becomes "{}", has no status and reports the default message; a server
            // failure reports its own message when it sends one.
            if (json.optString("status") != "success") {
                withContext(Dispatchers.Main) { onError(json.optString("message", "Çizelge alınamadı.")) }
                return@withContext
            }
            val cizelge = json.optJSONObject("cizelge")?.let {
                CizelgeModel(
                    it.optString("cizelge_nys_kodu"), it.optString("servis_nys_kodu"), it.optString("tarih_etiket"),
                    it.optInt("yil"), it.optInt("ay"), it.optString("durum")
                )
            }
            // Nullable text fields go through metinVeyaNull so a JSON null stays null; absent
            // numbers become 0 through optInt.
            val personeller = nesneler(json.optJSONArray("personeller")).map {
                PersonelModel(
                    it.optInt("id"), metinVeyaNull(it, "personel_nys_kodu"), it.optString("ad_soyad"),
                    metinVeyaNull(it, "unvan"), metinVeyaNull(it, "cinsiyet"), metinVeyaNull(it, "giris_tarihi")
                )
            }
            val nobetler = nesneler(json.optJSONArray("nobetler")).map {
                NobetModel(
                    it.optInt("personel_id"), it.optString("tarih"), it.optInt("vardiya_id"),
                    it.optString("vardiya_tipi"), it.optString("vardiya_etiket"), it.optString("saat_araligi")
                )
            }
            val ozetler = nesneler(json.optJSONArray("ozetler")).map {
                OzetModel(
                    it.optInt("personel_id"), it.optInt("calismasi_gereken"), it.optInt("rapor_izin_saatleri"),
                    it.optInt("calisilan"), it.optInt("mesai_farki")
                )
            }
            // Holidays feed two outputs: the date list and a date-to-name map, where a repeated
            // date keeps the last name.
            val tatiller = nesneler(json.optJSONArray("tatiller"))
            withContext(Dispatchers.Main) {
                onSuccess(
                    cizelge, personeller, nobetler, ozetler,
                    tatiller.map { it.optString("tarih") },
                    tatiller.associate { it.optString("tarih") to it.optString("ad") }
                )
            }
        }
    } catch (e: Exception) {
        // Network failures, non-JSON bodies and array items that are not objects all end here with
        // one generic message.
        withContext(Dispatchers.Main) { onError("Bağlantı hatası.") }
    }
}

/**
 * A null array has length 0 and gives an empty list, so the !! runs only when dizi is non-null.
 */
private fun nesneler(dizi: JSONArray?): List<JSONObject> =
    (0 until (dizi?.length() ?: 0)).map { dizi!!.getJSONObject(it) }

// optString turns a JSON null into "null"; the models keep null instead.
internal fun metinVeyaNull(o: JSONObject, ad: String): String? = if (o.isNull(ad)) null else o.optString(ad)
