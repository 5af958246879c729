package com.talvavio.nys.Auth

import androidx.compose.runtime.MutableState

/**
 * Sifre sifirlama adimlarindaki hatalari ortak uyari penceresinde gosterir.
 * basariliMesaji false yapilir, boylece pencere "Bilgilendirme" olarak acilir ve Tamam yalnizca
 * pencereyi kapatir.
 */
internal fun hataGoster(
    basariliMesaji: MutableState<Boolean>,
    uyariMesaji: MutableState<String>,
    showAlert: MutableState<Boolean>,
    mesaj: String
) {
    basariliMesaji.value = false
    uyariMesaji.value = mesaj
    showAlert.value = true
}
