/*
 * Builds the per-index item composable for a lazy list of staff. Each row is a clickable white
 * card showing the member's name and role. Clicking a card stores that member in the shared
 * selection state.
 */
package com.talvavio.nys.Team

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Returns a lambda rather than composing directly, and the index must be valid for items. The
 * click handler is remembered per member, so it is rebuilt only when the member at an index
 * changes.
 */
internal fun StaffItemContent(
    items: List<StaffMember>,
    selectedStaff: MutableState<StaffMember?>,
): @Composable LazyItemScope.(index: Int) -> Unit = { index ->
    val staffMember = items[index]
    val onClick = remember(staffMember) { { selectedStaff.value = staffMember } }
    val shape = RoundedCornerShape(12.dp)
    val colors = CardDefaults.cardColors(containerColor = Color.White)
    val elevation = CardDefaults.cardElevation(defaultElevation = 0.5.dp)
    Card(
        onClick = onClick,
        shape = shape,
        colors = colors,
        elevation = elevation
    ) {
        Column {
            Text(text = staffMember.name)
            Text(text = staffMember.role)
        }
    }
}
