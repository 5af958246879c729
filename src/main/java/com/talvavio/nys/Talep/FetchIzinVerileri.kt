/*
 * Loads the leave-request form data for the session's service and publishes it into Compose
 * states. One blocking OkHttp GET returns a JSON object. Its "cizelgeler" and "vardiyalar" arrays
 * become CizelgeItem and IzinVardiyaItem lists, but only when "status" is "success". Shifts that
 * mention "rapor" are dropped. All five states are written together on the main dispatcher, and
 * each selection defaults to the first item of its list.
 */
package com.talvavio.nys.Talep

import androidx.compose.runtime.MutableState

import com.talvavio.nys.Auth.UserSession

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

internal suspend fun loadIzinVerileri(
    session: UserSession,
    client: OkHttpClient,
    isLoadingState: MutableState<Boolean>,
    cizelgelerState: MutableState<List<CizelgeItem>>,
    selectedCizelgeState: MutableState<CizelgeItem?>,
    vardiyalarState: MutableState<List<IzinVardiyaItem>>,
    selectedVardiyaState: MutableState<IzinVardiyaItem?>
) {
    try {
        val url = "https://api.example/app/talep/izin_talep.php?servis_kodu=${session.servisNysKodu}"
        val request = Request.Builder().url(url).get().build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string() ?: "{}"
            // Malformed JSON throws here and ends up in the catch below.
            val obj = JSONObject(body)
            val status = obj.optString("status")

            val cizelgelerArray = obj.optJSONArray("cizelgeler")
            val cizelgeList = mutableListOf<CizelgeItem>()
            // A non-success status still publishes empty lists and null selections, clearing
            // earlier data.
            if (status == "success" && cizelgelerArray != null) {
                for (i in 0 until cizelgelerArray.length()) {
                    // getJSONObject throws if an element is not an object, which aborts the whole
                    // load. Missing fields default to 0 or "" through optInt and optString.
                    val item = cizelgelerArray.getJSONObject(i)
                    cizelgeList.add(
                        CizelgeItem(
                            id = item.optInt("id"),
                            cizelgeNysKodu = item.optString("cizelge_nys_kodu"),
                            servisNysKodu = item.optString("servis_nys_kodu"),
                            tarihEtiket = item.optString("tarih_etiket"),
                            yil = item.optInt("yil"),
                            ay = item.optInt("ay"),
                            durum = item.optString("durum")
                        )
                    )
                }
            }

            val vardiyalarArray = obj.optJSONArray("vardiyalar")
            val vardiyaList = mutableListOf<IzinVardiyaItem>()
            if (status == "success" && vardiyalarArray != null) {
                for (i in 0 until vardiyalarArray.length()) {
                    val item = vardiyalarArray.getJSONObject(i)
                    val tip = item.optString("tip")
                    val etiket = item.optString("etiket")
                    val saatAraligi = item.optString("saat_araligi")
                    
                    // This is a case-insensitive substring match over three fields. For example,
                    // an etiket of "Rapor" lowercases to "rapor" and excludes the shift.
                    val isReport = tip.lowercase().contains("rapor") || 
                                   etiket.lowercase().contains("rapor") || 
                                   saatAraligi.lowercase().contains("rapor")
                                   
                    if (!isReport) {
                        vardiyaList.add(
                            IzinVardiyaItem(
                                id = item.optInt("id"),
                                tip = tip,
                                etiket = etiket,
                                saatAraligi = saatAraligi
                            )
                        )
                    }
                }
            }

            // States are assigned only after both lists are fully parsed, so observers never see a
            // half-built result.
            withContext(Dispatchers.Main) {
                isLoadingState.value = false
                cizelgelerState.value = cizelgeList
                // firstOrNull leaves the selection null when no cizelge was returned.
                selectedCizelgeState.value = cizelgeList.firstOrNull()
                vardiyalarState.value = vardiyaList
                selectedVardiyaState.value = vardiyaList.firstOrNull()
            }
        }
    } catch (e: Exception) {
        // On failure only the loading flag is cleared
        withContext(Dispatchers.Main) {
            isLoadingState.value = false
        }
    }
}
