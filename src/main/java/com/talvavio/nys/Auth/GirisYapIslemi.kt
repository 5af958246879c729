package com.talvavio.nys.Auth

import org.json.JSONObject

/**
 * E-posta ve sifre ile giris yapar. Basarida oturum kaydedilir (kok ekran durum degerine gore
 * ana ekrana ya da durum ekranina gecer); aksi halde sunucunun mesaji onMessage ile gosterilir.
 */
internal suspend fun girisYapIslemi(
    email: String,
    password: String,
    session: UserSession,
    onLoading: (Boolean) -> Unit,
    onMessage: (String?) -> Unit
) {
    if (email.isBlank() || password.isBlank()) {
        onMessage("Lütfen e-posta adresinizi ve şifrenizi girin.")
        return
    }

    onLoading(true)
    val sonuc = try {
        val payloadBody = JSONObject().apply {
            put("e_posta", email.trim())
            put("sifre", password)
        }
        // postJson runs the request on Dispatchers.IO and returns here, on the caller's thread.
        val json = postJson("https://app.example/app/auth/giris.php", payloadBody)
        LoginResult(
            success = json.optString("status") == "success",
            message = json.optString("message", "Giriş yapılamadı."),
            personelId = json.optInt("personel_id"),
            durum = json.optInt("durum"),
            adSoyad = json.optString("ad_soyad"),
            personelNysKodu = json.optString("personel_nys_kodu"),
            servisNysKodu = json.optString("servis_nys_kodu"),
            ePosta = json.optString("e_posta"),
            telefon = json.optString("telefon")
        )
    } catch (e: Exception) {
        LoginResult(false, "Bağlantı hatası: ${e.localizedMessage ?: "Bilinmeyen hata"}")
    }
    onLoading(false)

    if (sonuc.success) {
        session.saveLoginSession(
            sonuc.personelId,
            sonuc.durum,
            sonuc.adSoyad,
            sonuc.personelNysKodu,
            sonuc.servisNysKodu,
            sonuc.ePosta,
            sonuc.telefon
        )
    } else {
        onMessage(sonuc.message)
    }
}
