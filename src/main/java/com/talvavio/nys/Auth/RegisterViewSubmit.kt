/*
 * Takes a snapshot of the registration form's state values and passes them to verifyAndRegister,
 * with callbacks that write results back into the shared Compose states. On success it closes the
 * verification popup, clears the code and shows the returned message. On error it spends one
 * attempt from kalanHak and clears the code. It then shows either the message with the remaining
 * count or, once the count reaches zero or below, a fixed notice that also closes the popup.
 */
package com.talvavio.nys.Auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * The main function to initiate the registration process.
 * It collects all the necessary data from the state values and passes it on
 * to verifyAndRegister, with callbacks that update the UI states.
 */
suspend fun registerViewSubmit(
    ad: MutableState<String>,
    soyad: MutableState<String>,
    ePosta: MutableState<String>,
    telefon: MutableState<String>,
    cinsiyet: MutableState<String>,
    unvan: MutableState<String>,
    servisKodu: MutableState<String>,
    sifre: MutableState<String>,
    dogrulamaKodu: MutableState<String>,
    rizaMetniKabulEdildi: MutableState<Boolean>,
    rizaMetniId: MutableIntState,
    rizaMetniVersiyon: MutableState<String>,
    isLoading: MutableState<Boolean>,
    showVerificationPopup: MutableState<Boolean>,
    isRegistrationSuccessful: MutableState<Boolean>,
    uyariMesaji: MutableState<String>,
    showAlert: MutableState<Boolean>,
    kalanHak: MutableIntState
) {
    // Each value is read once here, so verifyAndRegister gets the form as it stood at submit time
    // and not any later edits.
    val adValue = ad.value
    val soyadValue = soyad.value
    val ePostaValue = ePosta.value
    val telefonValue = telefon.value
    val cinsiyetValue = cinsiyet.value
    val unvanValue = unvan.value
    val servisKoduValue = servisKodu.value
    val sifreValue = sifre.value
    // Only the verification code is trimmed. The other fields pass through exactly as typed.
    val dogrulamaKoduValue = dogrulamaKodu.value.trim()
    val rizaKabulEdildiValue = rizaMetniKabulEdildi.value
    val rizaMetniIdValue = rizaMetniId.intValue
    val rizaMetniVersiyonValue = rizaMetniVersiyon.value

    verifyAndRegister(
        ad = adValue,
        soyad = soyadValue,
        ePosta = ePostaValue,
        telefon = telefonValue,
        cinsiyet = cinsiyetValue,
        unvan = unvanValue,
        servisKodu = servisKoduValue,
        sifre = sifreValue,
        dogrulamaKodu = dogrulamaKoduValue,
        rizaMetniKabulEdildi = rizaKabulEdildiValue,
        riza_metni = rizaMetniIdValue,
        riza_metni_versiyon = rizaMetniVersiyonValue,
        onLoading = { isLoading.value = it },
        onRegisterSuccess = { message ->
            showVerificationPopup.value = false
            dogrulamaKodu.value = ""
            isRegistrationSuccessful.value = true
            uyariMesaji.value = message
            showAlert.value = true
        },
        onRegisterError = { message ->
            kalanHak.intValue = kalanHak.intValue - 1
            dogrulamaKodu.value = ""
            if (kalanHak.intValue <= 0) {
                // Once attempts run out, the popup is closed instead of staying open for another
                // try.
                showVerificationPopup.value = false
                uyariMesaji.value = "Güvenlik sınırını aştınız. Lütfen baştan yeni bir doğrulama kodu talep edin."
            } else {
                // For example, kalanHak of 3 drops to 2 after a failure, so the alert shows the
                // message, a blank line and 2. From 1, the count drops to 0 and the branch above
                // shows instead.
                uyariMesaji.value = "$message\n\nKalan Deneme Hakkınız: ${kalanHak.intValue}"
            }
            showAlert.value = true
        }
    )
}
