/*
 * Asks the server to send a reset code to temizEposta through postJson and, on a "success" status,
 * moves the Compose state to step 2. Any other status or a thrown exception goes to hataGoster
 * with the message states, and isLoading is cleared in finally whatever the outcome.
 */
package com.talvavio.nys.Auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import org.json.JSONObject

internal suspend fun sendResetCode(
    temizEposta: String,
    dogrulamaKodu: MutableState<String>,
    kalanHak: MutableIntState,
    adim: MutableIntState,
    basariliMesaji: MutableState<Boolean>,
    uyariMesaji: MutableState<String>,
    showAlert: MutableState<Boolean>,
    isLoading: MutableState<Boolean>
) {
    try {
        val payloadBody = JSONObject().apply { put("e_posta", temizEposta) }
        val json = postJson("https://app.example/gmail/personel_sifre_sifirlama_kod_gonder.php", payloadBody)
        if (json.optString("status") == "success") {
            // Code sent: reset attempts and move to the code entry step
            dogrulamaKodu.value = ""
            // Three attempts: verifyResetCode lowers this by one per rejected code and closes the
            // dialog at zero.
            kalanHak.value = 3
            adim.value = 2
        } else {
            hataGoster(basariliMesaji, uyariMesaji, showAlert, json.optString("message", "Kod gönderilemedi."))
        }
    } catch (e: Exception) {
        // Leaving the screen cancels the request; that is no connection error.
        if (e is CancellationException) throw e
        hataGoster(basariliMesaji, uyariMesaji, showAlert, "Bağlantı hatası: ${e.localizedMessage ?: "Bilinmeyen hata"}")
    } finally {
        isLoading.value = false
    }
}
