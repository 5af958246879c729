/*
 * Asks for the staff member to leave the service using the entered password; the callback always
 * wipes that password and closes the confirmation before checking the result.
 */
package com.talvavio.nys.Profile

import androidx.compose.runtime.MutableState
import com.talvavio.nys.Auth.UserSession
import com.talvavio.nys.Auth.cihazdanCikisYap

/**
 * Servisten ayrıl
 */
suspend fun leaveService(
    session: UserSession,
    girilenSifre: MutableState<String>,
    showAyrilAlert: MutableState<Boolean>,
    alertMessage: MutableState<String>,
    showAlert: MutableState<Boolean>
) {
    servisdenAyril(
        personelId = session.personelId,
        sifre = girilenSifre.value
    ) { success ->
        girilenSifre.value = ""
        showAyrilAlert.value = false

        // Success signs this device out; failure shows a fixed message instead of any returned
        // text.
        if (success) {
            cihazdanCikisYap(session)
        } else {
            alertMessage.value = "Hatalı şifre veya işlem başarısız."
            showAlert.value = true
        }
    }
}
