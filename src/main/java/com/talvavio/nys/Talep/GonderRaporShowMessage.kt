/*
 * Shows an alert by setting its text first, then raising its flag.
 */
package com.talvavio.nys.Talep

import androidx.compose.runtime.MutableState

fun gonderRaporShowMessage(
    message: String,
    alertMessage: MutableState<String>,
    showAlert: MutableState<Boolean>
) {
    alertMessage.value = message
    showAlert.value = true
}
