/*
 * Fetches the current staff member's requests from a server endpoint, parses the JSON reply into
 * TalepModel objects and publishes them into Compose state. The network call blocks the caller's
 * thread, and only the state writes switch to the main thread. Success sets the list and clears
 * the loading flag. Any exception clears the flag and sets an error message instead.
 */
package com.talvavio.nys.Talep

import androidx.compose.runtime.MutableState
import com.talvavio.nys.Auth.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun talepleriGetirIo(
    client: OkHttpClient,
    session: UserSession,
    isLoading: MutableState<Boolean>,
    talepListesi: MutableState<List<TalepModel>>,
    errorMessage: MutableState<String?>
) {
    val json = JSONObject()
    json.put("personel_nys_kodu", session.personelNysKodu)

    val requestBody = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
    val request = Request.Builder()
        .url("https://api.example/app/talep/taleplerim.php")
        .post(requestBody)
        .build()

    try {
        // use closes the response even when parsing throws. Errors from execute or from a body
        // that is not JSON land in the catch below.
        client.newCall(request).execute().use { response ->
            val bodyString = response.body?.string() ?: "{}"
            // A missing body becomes "{}", which has no status or data, so an empty list is
            // published.
            val jsonResponse = JSONObject(bodyString)
            val status = jsonResponse.optString("status")
            val dataArray = jsonResponse.optJSONArray("data")

            val list = mutableListOf<TalepModel>()

            // If the status is not "success" or data is absent, an empty list is published and
            // errorMessage is not set.
            if (status == "success" && dataArray != null) {
                for (i in 0 until dataArray.length()) {
                    // getJSONObject throws on a non-object element, which sends the whole call to
                    // the catch and drops every parsed item.
                    val obj = dataArray.getJSONObject(i)
                    // The server sends the text "null" for empty optional fields
                    list.add(
                        TalepModel(
                            id = obj.optInt("id"),
                            veriTuru = obj.optString("veri_turu").takeIf { it != "null" },
                            hedefPersonelAdSoyad = obj.optString("hedef_personel_ad_soyad").takeIf { it != "null" },
                            talepEdilenTarih = obj.optString("talep_edilen_tarih"),
                            talepEdilenSaatSayisi = obj.optInt("talep_edilen_saat_sayisi"),
                            talepEdilenSaatAraligi = obj.optString("talep_edilen_saat_araligi").takeIf { it != "null" },
                            hedefTarih = obj.optString("hedef_tarih").takeIf { it != "null" },
                            hedefSaatSayisi = obj.optInt("hedef_saat_sayisi"),
                            hedefSaatAraligi = obj.optString("hedef_saat_araligi").takeIf { it != "null" },
                            notIcerigi = obj.optString("not_icerigi").takeIf { it != "null" },
                            durum = obj.optInt("durum"),
                            olusturmaTarihi = obj.optString("olusturma_tarihi")
                        )
                    )
                }
            }

            withContext(Dispatchers.Main) {
                talepListesi.value = list
                isLoading.value = false
            }
        }
    } catch (e: Exception) {
        // On failure talepListesi keeps its previous value.
        withContext(Dispatchers.Main) {
            isLoading.value = false
            errorMessage.value = "Talepler yüklenemedi"
        }
    }
}
