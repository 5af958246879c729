/*
 * Loads the team roster for the session's service from a JSON endpoint and publishes it into
 * Compose state. The request is built from the service code and personnel id and executed
 * synchronously on the caller's thread. Each entry of the "personeller" array is mapped to a
 * StaffMember with initials and a palette colour. Results and the loading flag are written on the
 * main dispatcher, and on any exception only the loading flag is cleared.
 */
package com.talvavio.nys.Team

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.talvavio.nys.Auth.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.util.Locale

internal suspend fun fetchTeamData(
    session: UserSession,
    client: OkHttpClient,
    staffList: MutableState<List<StaffMember>>,
    isLoading: MutableState<Boolean>
) {
    // Falls back to a fixed service code when the session has none.
    val servisKodu = session.servisNysKodu.ifEmpty { "NYS-67246" }
    val currentPersonelId = session.personelId
    val urlString = "https://api.example/app/ekip/ekip.php?servis_kodu=$servisKodu&personel_id=$currentPersonelId"
    
    val request = Request.Builder().url(urlString).get().build()
    
    try {
        client.newCall(request).execute().use { response ->
            val bodyString = response.body?.string() ?: "{}"
            // Malformed JSON throws here and lands in the catch, leaving staffList unchanged.
            val json = JSONObject(bodyString)
            val personellerArray = json.optJSONArray("personeller")
            val tempList = mutableListOf<StaffMember>()
            
            if (personellerArray != null) {
                // Avatar colours cycle through this palette by list position.
                val assignedColors = listOf(
                    Color(0xFF2563EB),
                    Color(0xFF9333EA),
                    Color(0xFFDB2777),
                    Color(0xFF0D9488),
                    Color(0xFFEA580C),
                    Color(0xFF4F46E5),
                    Color(0xFF16A34A),
                    Color(0xFFDC2626),
                    Color(0xFF0891B2),
                    Color(0xFF059669)
                )

                for (i in 0 until personellerArray.length()) {
                    val p = personellerArray.getJSONObject(i)
                    val id = p.optInt("id")
                    val nysKodu = p.optString("personel_nys_kodu", "")
                    val ad = p.optString("ad", "")
                    val soyad = p.optString("soyad", "")
                    // A missing title defaults to Personel, and an empty one is mapped to it when
                    // the member is built.
                    val unvan = p.optString("unvan", "Personel")
                    
                    val fullName = "$ad $soyad".trim()
                    // Uses Turkish-locale uppercasing, so ad "ilker" and soyad "yılmaz" give "İY";
                    // an empty name part contributes nothing.
                    val initials = "${ad.firstOrNull() ?: ""}${soyad.firstOrNull() ?: ""}".uppercase(Locale("tr"))
                    
                    // With ten colours, index 11 gets 11 % 10 = 1, the second colour.
                    val selectedColor = assignedColors[i % assignedColors.size]

                    tempList.add(
                        StaffMember(
                            id = id,
                            personelNysKodu = nysKodu,
                            initials = initials,
                            name = fullName,
                            role = unvan.ifEmpty { "Personel" },
                            color = selectedColor
                        )
                    )
                }
            }
            
            withContext(Dispatchers.Main) {
                staffList.value = tempList
                isLoading.value = false
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            isLoading.value = false
        }
    }
}
