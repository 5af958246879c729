/*
 * Posts the service and staff codes as JSON to the shift endpoint, parses the returned array into
 * NobetItem objects and writes the outcome into the caller's Compose state on the main dispatcher.
 * The HTTP call uses blocking execute, so it ties up whichever thread runs the earlier part. Any
 * exception during request or parsing turns the result into null, which clears the loading flag
 * but keeps the previous list and selection.
 */
package com.talvavio.nys.Team

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import com.talvavio.nys.Schedule.metinVeyaNull
import org.json.JSONObject

//Nöbetleri çek
suspend fun nobetleriCek(
    client: OkHttpClient,
    servisNysKodu: String,
    personelNysKodu: String,
    personelId: Int?,
    isLoading: MutableState<Boolean>,
    nobetler: MutableState<List<NobetItem>>,
    selectedNobetId: MutableState<String?>
) {
    val result = try {
        val json = JSONObject().apply {
            put("servis_nys_kodu", servisNysKodu)
            put("personel_nys_kodu", personelNysKodu)
            // When null, the key is left out of the body rather than sent as JSON null.
            if (personelId != null) {
                put("personel_id", personelId)
            }
        }
        val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder().url("https://api.example/app/nobetleri_cek.php").post(body).build()
        
        val list = mutableListOf<NobetItem>()
        client.newCall(request).execute().use { response ->
            val s = response.body?.string() ?: "{}"
            val jsonObj = JSONObject(s)
            // A non-success status still produces an empty list that replaces the shown list.
            if (jsonObj.optString("status") == "success") {
                val dataArr = jsonObj.optJSONArray("data")
                if (dataArr != null) {
                    for (i in 0 until dataArr.length()) {
                        val item = dataArr.getJSONObject(i)
                        list.add(NobetItem(
                            tarih = item.optString("tarih"),
                            vardiyaId = item.optInt("vardiya_id"),
                            saatAraligi = item.optString("saat_araligi"),
                            saatSayisi = item.optInt("saat_sayisi"),
                            cssClass = metinVeyaNull(item, "css_class"),
                            vardiyaTipi = metinVeyaNull(item, "vardiya_tipi")
                        ))
                    }
                }
            }
        }
        list
    } catch (e: Exception) { null }

    withContext(Dispatchers.Main) {
        isLoading.value = false
        if (result != null) {
            nobetler.value = result
            // Selection resets to the first shift's id, or null when the list is empty.
            selectedNobetId.value = nobetler.value.firstOrNull()?.id
        }
    }
}
