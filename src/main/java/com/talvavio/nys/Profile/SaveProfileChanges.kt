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
    val personelId = session.getPersonelId()

    // Only on success is the session rewritten, reusing its stored fields; the name is trimmed, so
    // an empty soyad leaves no trailing space.
    updateProfile(
        personelId = personelId,
        ad = ad.value,
        soyad = soyad.value,
        cinsiyet = gender.value,
        telefon = phone.value
    ) { success, msg ->
        if (success) {
            // Session'ı güncelle
            session.saveLoginSession(
                personelId = session.getPersonelId(),
                durum = session.getDurum(),
                adSoyad = "${ad.value} ${soyad.value}".trim(),
                personelNysKodu = session.getPersonelNysKodu(),
                servisNysKodu = session.getServisNysKodu()
            )
        }
        // Set on both success and failure.
        alertMessage.value = msg
        showAlert.value = true
    }
}
