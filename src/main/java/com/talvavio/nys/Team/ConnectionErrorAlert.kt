/*
 * Shows a fixed connection-error message, setting the text before raising the alert flag.
 */
package com.talvavio.nys.Team

import androidx.compose.runtime.MutableState

internal suspend fun connectionErrorAlert(
    alertMessage: MutableState<String>,
    showAlert: MutableState<Boolean>
) {
    alertMessage.value = "Bağlantı hatası oluştu."

    showAlert.value = true
}
