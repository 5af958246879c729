package com.talvavio.nys.Auth

import org.json.JSONObject

/**
 * Kayit bilgilerini sunucuya gonderir; sunucu bilgileri denetler ve e-posta adresine dogrulama
 * kodu yollar. Kod sunucu oturumunda (cerez) tutuldugu icin istek postJson ile, paylasilan cerez
 * yoneticisi uzerinden yapilir.
 */
suspend fun sendVerificationCode(
    ad: String,
    soyad: String,
    ePosta: String,
    telefon: String,
    cinsiyet: String,
    unvan: String,
    servisKodu: String,
    sifre: String,
    onLoading: (Boolean) -> Unit,
    onSuccess: () -> Unit,
    onError: (String) -> Unit
) {
    onLoading(true)
    val json = try {
        val payloadBody = JSONObject().apply {
            put("ad", ad)
            put("soyad", soyad)
            put("e_posta", ePosta)
            put("telefon", telefon)
            put("cinsiyet", cinsiyet)
            put("unvan", unvan)
            put("servis_kodu", servisKodu)
            put("sifre", sifre)
        }
        postJson("https://app.example/gmail/personel_kayit_kod_gonder.php", payloadBody)
    } catch (e: Exception) {
        SendCodeConnectionError(onLoading, onError).execute()
        return
    }
    SendCodeResult(onLoading, json.optString("status"), onSuccess, onError, json.optString("message", "Doğrulama kodu gönderilemedi.")).execute()
}
