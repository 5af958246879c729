/*
 * Sends the two new-password fields to the auth endpoint with islem "sifre_guncelle" and reports
 * the result through the shared alert states. Success sets basariliMesaji true and shows the
 * server's message; failures and exceptions go to hataGoster, while cancellation is rethrown.
 */
package com.talvavio.nys.Auth

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import org.json.JSONObject

internal suspend fun updatePassword(
    yeniSifre: MutableState<String>,
    yeniSifreTekrar: MutableState<String>,
    basariliMesaji: MutableState<Boolean>,
    uyariMesaji: MutableState<String>,
    showAlert: MutableState<Boolean>,
    isLoading: MutableState<Boolean>
) {
    try {
        val payloadBody = JSONObject().apply {
            put("islem", "sifre_guncelle")
            put("yeni_sifre", yeniSifre.value)
            // Both values are sent as entered; this function does not compare them before sending.
            put("yeni_sifre_tekrar", yeniSifreTekrar.value)
        }
        val json = postJson("https://app.example/app/auth/sifre_unuttum.php", payloadBody)
        if (json.optString("status") == "success") {
            basariliMesaji.value = true
            uyariMesaji.value = json.optString("message", "Şifreniz başarıyla değiştirildi.")
            showAlert.value = true
        } else {
            hataGoster(basariliMesaji, uyariMesaji, showAlert, json.optString("message", "Şifre güncellenemedi."))
        }
    } catch (e: Exception) {
        // Leaving the screen cancels the request; that is no connection error.
        if (e is CancellationException) throw e
        hataGoster(basariliMesaji, uyariMesaji, showAlert, "Bağlantı hatası: ${e.localizedMessage ?: "Bilinmeyen hata"}")
    } finally {
        // Runs after a rethrown cancellation too, so isLoading is reset even when the request is
        // cancelled.
        isLoading.value = false
    }
}
