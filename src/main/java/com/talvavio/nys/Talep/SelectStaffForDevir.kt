package com.talvavio.nys.Talep

import androidx.compose.runtime.MutableState

/**
 * Stores the tapped person; a non-null selection opens the handover sheet.
 */
internal fun selectStaffForDevir(
    item: ServisPersonelItem,
    selectedStaffForDevir: MutableState<ServisPersonelItem?>
) {
    selectedStaffForDevir.value = item
}
