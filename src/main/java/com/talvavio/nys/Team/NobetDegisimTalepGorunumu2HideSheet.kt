package com.talvavio.nys.Team

import androidx.compose.material3.SheetState

private suspend fun nobetDegisimTalepGorunumu2HideSheet(sheetState: SheetState, onClose: () -> Unit) {
    sheetState.hide()
    onClose()
}
