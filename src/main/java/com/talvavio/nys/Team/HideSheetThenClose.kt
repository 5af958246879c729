/*
 * Waits for the bottom sheet to finish hiding, then calls onClose.
 */
package com.talvavio.nys.Team

import androidx.compose.material3.SheetState

internal suspend fun hideSheetThenClose(
    sheetState: SheetState,
    onClose: () -> Unit
) {
    sheetState.hide()
    onClose()
}
