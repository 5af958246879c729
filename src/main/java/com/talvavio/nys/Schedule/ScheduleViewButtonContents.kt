/*
 * Ready-made composable slot contents for schedule toolbar buttons, kept as top-level lambdas so
 * every caller renders the same icons and labels. Icon-only lambdas take no receiver, so they fit
 * a plain icon slot. The RowScope lambdas lay an icon, a spacer and a label in order inside the
 * caller's Row or Button content. The labelled buttons use white content, while the icon-only ones
 * use black.
 */
package com.talvavio.nys.Schedule

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * No text goes with this icon, so contentDescription is its only screen-reader label.
 */
internal val previousMonthIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.ChevronLeft,
        contentDescription = "Önceki ay",
        tint = Color.Black,
        modifier = Modifier.size(10.dp)
    )
}

/**
 * Mirrors previousMonthIcon at the same 10 dp size, so the two month arrows match.
 */
internal val nextMonthIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.ChevronRight,
        contentDescription = "Sonraki ay",
        tint = Color.Black,
        modifier = Modifier.size(10.dp)
    )
}

/**
 * contentDescription is null because the Text beside it already names the action; a description
 * would make it be read twice.
 */
internal val pdfDownloadButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Download, contentDescription = null, tint = Color.White, modifier = Modifier.size(10.dp))
    Spacer(modifier = Modifier.width(3.dp))
    Text("PDF İndir", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
}

/**
 * Zoom icons are 14 dp, larger than the 10 dp month chevrons.
 */
internal val zoomOutIcon: @Composable () -> Unit = {
    Icon(Icons.Default.ZoomOut, contentDescription = "Uzaklaştır", tint = Color.Black, modifier = Modifier.size(14.dp))
}

internal val zoomInIcon: @Composable () -> Unit = {
    Icon(Icons.Default.ZoomIn, contentDescription = "Yaklaştır", tint = Color.Black, modifier = Modifier.size(14.dp))
}

/**
 * Same icon, gap and label pattern as the PDF button, scaled up to a 16 dp icon, a 6 dp gap and 12
 * sp text.
 */
internal val landscapeButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Refresh, contentDescription = null, tint = Color.White, modifier = Modifier.size(16.dp))
    Spacer(modifier = Modifier.width(6.dp))
    Text("Yataya Çevir", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

/**
 * Text-only content; the RowScope receiver lets it fill the same Button content slot as the other
 * labels.
 */
internal val skipLabel: @Composable RowScope.() -> Unit = {
    Text("Geç", color = Color.Black, fontSize = 12.sp, fontWeight = FontWeight.Bold)
}
