/*
 * Draws one full-width, clickable, rounded row that shows a shift as date, hour range and hour
 * count, and marks the selected row with a light blue fill and a blue border instead of white with
 * a grey border.
 */
package com.talvavio.nys.Team

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Takas ve devir sayfalarında seçilebilir bir nöbet satırı; seçili olan çerçevelenir.
@Composable
internal fun NobetSecimSatiri(tarih: String, saatAraligi: String, saatSayisi: Int, secili: Boolean, onClick: () -> Unit) {
    // The whole Surface is the tap target; the row never changes `secili` itself, so the caller
    // must update selection in onClick.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = if (secili) Color(0xFFEAF2FF) else Color.White,
        border = BorderStroke(1.dp, if (secili) Color(0xFF007AFF) else Color(0xFFE2E8F0))
    ) {
        // For example, with tarih "2024-05-03", range "08:00-16:00" and 8 hours, the text is the
        // date, two spaces, the range, then "(8 saat)".
        Text("$tarih  $saatAraligi ($saatSayisi saat)", modifier = Modifier.padding(12.dp), color = Color(0xFF1E293B))
    }
}
