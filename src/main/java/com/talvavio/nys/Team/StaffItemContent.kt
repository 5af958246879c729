package com.talvavio.nys.Team

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Builds the row content for one index of items. Clicking a row stores that member in
 * selectedStaff.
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
        Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Initials on the member's palette colour.
            Box(modifier = Modifier.size(40.dp).background(staffMember.color, CircleShape), contentAlignment = Alignment.Center) {
                Text(text = staffMember.initials, color = Color.White, fontWeight = FontWeight.Bold)
            }
            Spacer(modifier = Modifier.width(12.dp))
            Column {
                Text(text = staffMember.name, fontWeight = FontWeight.SemiBold, color = Color(0xFF1E293B))
                Text(text = staffMember.role, color = Color.Gray)
            }
        }
    }
}
