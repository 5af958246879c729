/*
 * Card for one announcement: a title row with a severity label on the right, then the body text,
 * then a grey footer with the author and creation time.
 */
package com.talvavio.nys.Duyurular

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Tek duyurunun kartı; önem derecesi (1 bilgi, 2 önemli, 3 acil) etiketin rengini belirler.
@Composable
fun DuyuruKarti(duyuru: DuyuruItem) {
    // The branches are checked in order, so any value of 3 or more is Acil and anything below 2,
    // including 0 and negatives, is Bilgi. For example, 5 gives a red Acil label and 0 a blue
    // Bilgi label.
    val (etiket, renk) = when {
        duyuru.onemDerecesi >= 3 -> "Acil" to Color(0xFFDC2626)
        duyuru.onemDerecesi == 2 -> "Önemli" to Color(0xFFF59E0B)
        else -> "Bilgi" to Color(0xFF2563EB)
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(2.dp)
    ) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f lets a long title take the free width and wrap, keeping the label at
                // the right edge.
                Text(duyuru.baslik, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                Text(etiket, color = renk, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold)
            }
            Text(duyuru.metin, modifier = Modifier.padding(vertical = 6.dp))
            // Both values are shown as received, joined by a middle dot, with no date formatting.
            Text(
                "${duyuru.yapanAdSoyad} · ${duyuru.olusturmaTarihi}",
                style = MaterialTheme.typography.bodySmall, color = Color.Gray
            )
        }
    }
}
