/*
 * Two stateless composables each draw one chevron icon, pointing left or right, in the same fixed
 * tint, with a content description for screen readers.
 */
package com.talvavio.nys.Home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Only the icon is drawn, so callers wrap it to handle taps.
 */
@Composable
fun previousDayIcon() {
    Icon(imageVector = Icons.Default.ChevronLeft, contentDescription = "Önceki Gün", tint = Color(0xFF64748B))
}

@Composable
fun nextDayIcon() {
    Icon(imageVector = Icons.Default.ChevronRight, contentDescription = "Sonraki Gün", tint = Color(0xFF64748B))
}
