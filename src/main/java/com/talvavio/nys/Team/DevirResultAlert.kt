/*
 * Puts the server's message in the alert, using a default text when the message is empty. Only
 * when the status is "success" does it wait 1.5 seconds and then hide and close the sheet.
 */
package com.talvavio.nys.Team

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun devirResultAlert(
    message: String,
    status: String,
    coroutineScope: CoroutineScope,
    alertMessage: MutableState<String>,
    showAlert: MutableState<Boolean>,
    sheetState: SheetState,
    onClose: () -> Unit
) {
    // A blank or missing server message still gives the alert readable text.
    val safeMessage = message.ifEmpty {
        "İşlem tamamlandı."
    }

    alertMessage.value = safeMessage

    showAlert.value = true

    if (status == "success") {
        // Leave the alert visible briefly before closing the sheet
        delay(1500)

        // The hide runs in the given scope, so this function returns without waiting for the
        // animation.
        coroutineScope.launch {
            closeDevirSheet(
                sheetState = sheetState,
                onClose = onClose
            )
        }
    }
}
