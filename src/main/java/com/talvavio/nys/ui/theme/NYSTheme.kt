/*
 * Wraps content in MaterialTheme with the fixed light scheme NysRenkleri; there is no dark or
 * dynamic variant, so each call to NYSTheme gets these same colors.
 */
package com.talvavio.nys.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val NysRenkleri = lightColorScheme(
    primary = Color(0xFF2563EB),
    onPrimary = Color.White,
    secondary = Color(0xFF34C759),
    background = Color(0xFFF2F2F7),
    surface = Color.White,
    onSurface = Color(0xFF1C1C1E)
)

@Composable
fun NYSTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = NysRenkleri, content = content)
}
