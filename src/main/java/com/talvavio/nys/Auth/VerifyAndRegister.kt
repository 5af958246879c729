/*
 * Sends the registration fields together with the verification code and the consent id, version
 * and acceptance flag in one JSON body through postJson, then hands the status and message to
 * VerifyAndRegisterResult; any exception goes to VerifyConnectionError instead.
 */
package com.talvavio.nys.Auth

import org.json.JSONObject

/**
 * Dogrulama kodunu ve kayit bilgilerini gonderir; kod dogruysa sunucu hesabi olusturur. Kod,
 * sendVerificationCode'un actigi sunucu oturumunda (ayni cerez) denetlenir.
 */
suspend fun verifyAndRegister(
    ad: String,
    soyad: String,
    ePosta: String,
    telefon: String,
    cinsiyet: String,
    unvan: String,
    servisKodu: String,
    sifre: String,
    dogrulamaKodu: String,
    rizaMetniKabulEdildi: Boolean,
    riza_metni: Int,
    riza_metni_versiyon: String,
    onLoading: (Boolean) -> Unit,
    onRegisterSuccess: (String) -> Unit,
    onRegisterError: (String) -> Unit
) {
    // This function raises loading but never lowers it; the two handler objects both receive
    // onLoading and are the only places left that can.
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
            put("dogrulama_kodu", dogrulamaKodu)
            put("riza_metni_kabul", rizaMetniKabulEdildi)
            put("riza_metni", riza_metni)
            put("riza_metni_versiyon", riza_metni_versiyon)
        }
        postJson("https://app.example/app/auth/kayit_ol.php", payloadBody)
    } catch (e: Exception) {
        VerifyConnectionError(onLoading, onRegisterError).execute()
        return
    }
    // The default message is used only when the reply has no message key.
    VerifyAndRegisterResult(
        onLoading,
        json.optString("status"),
        onRegisterSuccess,
        json.optString("message", "Kayıt işlemi tamamlanamadı."),
        onRegisterError
    ).execute()
}
