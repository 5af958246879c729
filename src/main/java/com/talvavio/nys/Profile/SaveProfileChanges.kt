/*
 * Sends the edited name, gender and phone for the session's staff member. On success it rewrites
 * the stored login session with the new name and phone and keeps the other session values; gender
 * is not stored there.
 */
package com.talvavio.nys.Profile

import androidx.compose.runtime.MutableState
import com.talvavio.nys.Auth.UserSession

/**
 * Profil değişikliklerini kaydet
 */
suspend fun saveProfileChanges(
    session: UserSession,
    ad: MutableState<String>,
    soyad: MutableState<String>,
    gender: MutableState<String>,
    phone: MutableState<String>,
    alertMessage: MutableState<String>,
    showAlert: MutableState<Boolean>
) {
    updateProfile(
        personelId = session.personelId,
        ad = ad.value,
        soyad = soyad.value,
        cinsiyet = gender.value,
        telefon = phone.value
    ) { success, msg ->
        if (success) {
            // Session'ı güncelle
            session.saveLoginSession(
                id = session.personelId,
                d = session.durum,
                name = "${ad.value} ${soyad.value}".trim(),
                pKodu = session.personelNysKodu,
                sKodu = session.servisNysKodu,
                email = session.ePosta,
                phone = phone.value
            )
        }
        // This runs on both outcomes, so the returned message is always shown.
        alertMessage.value = msg
        showAlert.value = true
    }
}
