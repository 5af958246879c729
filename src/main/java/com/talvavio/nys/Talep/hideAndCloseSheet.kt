/*
 * Suspends until the sheet finishes hiding, then invokes onClose.
 */
package com.talvavio.nys.Talep

import androidx.compose.material3.SheetState

private suspend fun hideAndCloseSheet(
    sheetState: SheetState,
    onClose: () -> Unit
) {
    sheetState.hide()
    onClose()
}
