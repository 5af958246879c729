/*
 * Keeps the signed-in staff member's session as Compose-observable state backed by a private
 * SharedPreferences file, so it survives process restarts. Each property is read from preferences
 * once, at construction, and can only be changed through this class's methods. Every method
 * updates the in-memory state first and then queues a write with apply().
 */
package com.talvavio.nys.Auth

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class UserSession(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("NysUserSessionPrefs", Context.MODE_PRIVATE)

    // Compose ekranlarının dinleyebileceği canlı değişkenler (mutableStateOf / mutableIntStateOf)
    var isLoggedIn by mutableStateOf(prefs.getBoolean("isLoggedIn", false))
        private set

    var personelId by mutableIntStateOf(prefs.getInt("personelId", 0))
        private set

    /**
     * The `?: ""` is there because getString's return type is nullable.
     */
    var adSoyad by mutableStateOf(prefs.getString("adSoyad", "") ?: "")
        private set

    var durum by mutableIntStateOf(prefs.getInt("durum", 0))
        private set

    var personelNysKodu by mutableStateOf(prefs.getString("personelNysKodu", "") ?: "")
        private set

    var servisNysKodu by mutableStateOf(prefs.getString("servisNysKodu", "") ?: "")
        private set

    // --- E-posta ve Telefon Durumları ---
    var ePosta by mutableStateOf(prefs.getString("ePosta", "") ?: "")
        private set

    var telefon by mutableStateOf(prefs.getString("telefon", "") ?: "")
        private set

    // --- Durum ve Servis Kodu Güncelleyici ---
    fun updateDurumVeServis(yeniDurum: Int, yeniServisKodu: String) {
        durum = yeniDurum
        servisNysKodu = yeniServisKodu

        // Only these two keys are written, and the other saved fields are left as they are.
        // apply() stores the values asynchronously, while the state set above updates the UI at
        // once.
        prefs.edit().apply {
            putInt("durum", yeniDurum)
            putString("servisNysKodu", yeniServisKodu)
            apply()
        }
    }

    // Oturum bilgilerini hem duruma hem de kalıcı tercihlere yazar
    fun saveLoginSession(
        id: Int,
        d: Int,
        name: String,
        pKodu: String,
        sKodu: String,
        email: String = "",
        phone: String = ""
    ) {
        personelId = id
        durum = d
        adSoyad = name
        personelNysKodu = pKodu
        servisNysKodu = sKodu
        ePosta = email
        telefon = phone
        isLoggedIn = true

        // All eight keys go through one editor, so they are saved together.
        prefs.edit().apply {
            putBoolean("isLoggedIn", true)
            putInt("personelId", id)
            putInt("durum", d)
            putString("adSoyad", name)
            putString("personelNysKodu", pKodu)
            putString("servisNysKodu", sKodu)
            putString("ePosta", email)
            putString("telefon", phone)
            apply()
        }
    }

    // --- İletişim Bilgilerini Güncelleyici ---
    fun updateIletisimBilgileri(yeniEPosta: String, yeniTelefon: String) {
        ePosta = yeniEPosta
        telefon = yeniTelefon

        prefs.edit().apply {
            putString("ePosta", yeniEPosta)
            putString("telefon", yeniTelefon)
            apply()
        }
    }

    // --- Çıkış Yap Metodu ---
    fun logout() {
        isLoggedIn = false
        personelId = 0
        adSoyad = ""
        durum = 0
        personelNysKodu = ""
        servisNysKodu = ""
        ePosta = ""
        telefon = ""

        // clear() removes every key in this file, so the next UserSession built from it reads the
        // defaults, which match the values reset above.
        prefs.edit().clear().apply()
    }
}
