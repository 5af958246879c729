/*
 * Calls onClose only after the suspending hide returns, never before.
 */
package com.talvavio.nys.Talep

import androidx.compose.material3.SheetState

suspend fun hideSheetThenClose(sheetState: SheetState, onClose: () -> Unit) {
    sheetState.hide()
    onClose()
}
