/*
 * Waits for the bottom sheet's hide animation to finish, then runs onClose.
 */
package com.talvavio.nys.Team

import androidx.compose.material3.SheetState

internal suspend fun closeDevirSheet(
    sheetState: SheetState,
    onClose: () -> Unit
) {
    sheetState.hide()
    onClose()
}
