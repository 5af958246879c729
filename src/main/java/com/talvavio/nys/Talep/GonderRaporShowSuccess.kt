/*
 * Shows the fixed report-submitted alert, setting text before raising the flag.
 */
package com.talvavio.nys.Talep

import androidx.compose.runtime.MutableState

fun gonderRaporShowSuccess(
    alertMessage: MutableState<String>,
    showAlert: MutableState<Boolean>
) {
    alertMessage.value = "Rapor başarıyla bildirildi."
    showAlert.value = true
}
