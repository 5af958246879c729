/*
 * Checks dogrulamaKodu with the server using islem "kod_dogrula" and drives the reset flow.
 * Success clears the code and moves adim to step 3, while a rejection spends one of kalanHak's
 * attempts. When attempts run out, SifreSession.temizle() and onDismiss() end the flow instead of
 * showing an alert.
 */
package com.talvavio.nys.Auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import org.json.JSONObject

internal suspend fun verifyResetCode(
    onDismiss: () -> Unit,
    dogrulamaKodu: MutableState<String>,
    adim: MutableIntState,
    kalanHak: MutableIntState,
    isLoading: MutableState<Boolean>,
    basariliMesaji: MutableState<Boolean>,
    uyariMesaji: MutableState<String>,
    showAlert: MutableState<Boolean>
) {
    try {
        val payloadBody = JSONObject().apply {
            put("islem", "kod_dogrula")
            put("dogrulama_kodu", dogrulamaKodu.value)
        }
        val json = postJson("https://app.example/app/auth/sifre_unuttum.php", payloadBody)

        if (json.optString("status") == "success") {
            dogrulamaKodu.value = ""
            adim.value = 3
        } else {
            // Starting from 3, the first two rejections leave 2 and 1 with a warning each, and the
            // third leaves 0 and takes the closing branch.
            kalanHak.value -= 1
            // Cleared after every rejection, so each retry starts from an empty field.
            dogrulamaKodu.value = ""
            // No attempts left: clear the session and close the dialog
            if (kalanHak.value <= 0) {
                isLoading.value = false
                SifreSession.temizle()
                onDismiss()
            } else {
                hataGoster(basariliMesaji, uyariMesaji, showAlert, "Hatalı kod! Kalan hakkınız: ${kalanHak.value}")
            }
        }
    } catch (e: Exception) {
        // Leaving the screen cancels the request; that is no connection error.
        if (e is CancellationException) throw e
        hataGoster(basariliMesaji, uyariMesaji, showAlert, "Bağlantı hatası: ${e.localizedMessage ?: "Bilinmeyen hata"}")
    } finally {
        isLoading.value = false
    }
}
