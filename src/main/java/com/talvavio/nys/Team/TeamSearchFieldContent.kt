/*
 * Holds two composable lambdas as top-level values, so every caller passes the same instances as
 * slot content.
 */
package com.talvavio.nys.Team

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/**
 * Placeholder text and clear icon for the TeamView search field.
 */
internal val searchPlaceholderLambda: @Composable () -> Unit = {
    Text(text = "Personel veya ünvan ara...", color = Color.Gray, fontSize = 14.sp)
}

/**
 * This only draws a gray icon with a content description; it has no click handler, so whatever
 * wraps it must clear the query.
 */
internal val clearIconLambda: @Composable () -> Unit = {
    Icon(Icons.Default.Clear, contentDescription = "Temizle", tint = Color.Gray)
}
