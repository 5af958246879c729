/*
 * Hides the bottom sheet, then runs the close callback.
 */
package com.talvavio.nys.Talep

import androidx.compose.material3.SheetState

internal suspend fun dismissSheetAndClose(sheetState: SheetState, onClose: () -> Unit) {
    sheetState.hide()
    onClose()
}
