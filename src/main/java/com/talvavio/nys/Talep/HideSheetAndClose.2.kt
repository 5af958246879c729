package com.talvavio.nys.Talep

import androidx.compose.material3.SheetState

/**
 * Suspends until the sheet finishes hiding, so onClose runs only afterwards; a cancelled hide
 * skips onClose.
 */
suspend fun hideSheetAndClose(sheetState: SheetState, onClose: () -> Unit) {
    sheetState.hide()
    onClose()
}
