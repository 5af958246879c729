/*
 * Bridges the form's Compose state to sendVerificationCode. It reads the eight field values as
 * plain strings and turns the three callbacks back into state: the loading flag, the verification
 * popup on success, and an alert on error.
 */
package com.talvavio.nys.Auth

import androidx.compose.runtime.MutableState

suspend fun sendVerificationCodeFor(
    adState: MutableState<String>,
    soyadState: MutableState<String>,
    ePostaState: MutableState<String>,
    telefonState: MutableState<String>,
    cinsiyetState: MutableState<String>,
    unvanState: MutableState<String>,
    servisKoduState: MutableState<String>,
    sifreState: MutableState<String>,
    isLoadingState: MutableState<Boolean>,
    dogrulamaKoduState: MutableState<String>,
    showVerificationPopupState: MutableState<Boolean>,
    uyariMesajiState: MutableState<String>,
    showAlertState: MutableState<Boolean>
) {
    // Each value is read once here, so sendVerificationCode works on a snapshot even if a field
    // changes while the call is suspended.
    val ad = adState.value
    val soyad = soyadState.value
    val ePosta = ePostaState.value
    val telefon = telefonState.value
    val cinsiyet = cinsiyetState.value
    val unvan = unvanState.value
    val servisKodu = servisKoduState.value
    val sifre = sifreState.value
    
    sendVerificationCode(
        ad,
        soyad,
        ePosta,
        telefon,
        cinsiyet,
        unvan,
        servisKodu,
        sifre,
        { isLoadingState.value = it },
        {
            // Clear any previous code before showing the verification popup
            dogrulamaKoduState.value = ""
            showVerificationPopupState.value = true
        },
        { hata ->
            uyariMesajiState.value = hata
            // The message is set before the flag, so the alert already has the new text when it is
            // shown.
            showAlertState.value = true
        }
    )
}
