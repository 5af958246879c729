/*
 * Submits a password change for the session's staff member using the three entered fields, then
 * shows the returned message in an alert whatever the outcome. Only on success are the fields
 * emptied and the password-change view hidden; on failure everything entered stays.
 */
package com.talvavio.nys.Profile

import androidx.compose.runtime.MutableState
import com.talvavio.nys.Auth.UserSession

/**
 * Şifre değiştir
 */
suspend fun changePassword(
    session: UserSession,
    eskiSifre: MutableState<String>,
    yeniSifre: MutableState<String>,
    yeniSifreTekrar: MutableState<String>,
    alertMessage: MutableState<String>,
    showAlert: MutableState<Boolean>,
    showPasswordChange: MutableState<Boolean>
) {
    sifreDegistir(
        personelId = session.personelId,
        mevcutSifre = eskiSifre.value,
        yeniSifre = yeniSifre.value,
        yeniSifreTekrar = yeniSifreTekrar.value
    ) { success, msg ->
        alertMessage.value = msg
        showAlert.value = true

        if (success) {
            // Başarılıysa temizle ve kapat
            eskiSifre.value = ""
            yeniSifre.value = ""
            yeniSifreTekrar.value = ""
            showPasswordChange.value = false
        }
    }
}
