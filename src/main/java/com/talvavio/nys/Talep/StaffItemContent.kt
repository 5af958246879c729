/*
 * Draws one staff entry of a lazy list as a white, rounded, clickable card whose inner content
 * comes from StaffCardBody. Clicking the card stores that entry in selectedStaffForDevir through
 * selectStaffForDevir.
 */
package com.talvavio.nys.Talep

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.StaffItemContent(
    index: Int,
    items: List<ServisPersonelItem>,
    selectedStaffForDevir: MutableState<ServisPersonelItem?>
) {
    // An index outside items throws here.
    val item = items[index]
    // The click lambda is remembered per item, so it is rebuilt only when a different entry
    // occupies this slot.
    val onSelect = remember(item) { { selectStaffForDevir(item, selectedStaffForDevir) } }
    Card(
        onClick = onSelect,
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        StaffCardBody(item)
    }
}
