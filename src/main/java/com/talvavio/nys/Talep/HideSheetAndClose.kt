package com.talvavio.nys.Talep

import androidx.compose.material3.SheetState

internal suspend fun hideSheetAndClose(sheetState: SheetState, onClose: () -> Unit) {
    // hide() suspends until the sheet is hidden, so onClose runs afterwards; a
    // cancelled hide skips onClose.
    sheetState.hide()
    onClose()
}
