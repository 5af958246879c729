/*
 * Draws one report as a white rounded card: a header row with a fixed title and the server's state
 * text, a divider, then the date range, the upload line, an optional note and the send time. Every
 * value is shown as plain text exactly as the model holds it, with no reformatting.
 */
package com.talvavio.nys.Raporlarim

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One report: its days, the state text the server gives, whether the report file was uploaded,
 * the note and when it was sent.
 */
@Composable
internal fun RaporKarti(rapor: RaporModel) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // SpaceBetween pushes the state text to the right edge, opposite the title.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Rapor Bildirimi", fontWeight = FontWeight.Bold, fontSize = 15.sp, color = Color(0xFF1E293B))
                Text(rapor.durumMetin, fontWeight = FontWeight.Bold, fontSize = 11.sp, color = Color.Gray)
            }
            HorizontalDivider(color = Color(0xFFE2E8F0))
            Text("Rapor Tarihleri: ${rapor.tarih}", fontSize = 13.sp, color = Color(0xFF1E293B))
            // Only the value 1 means uploaded; 0 or any other number shows the not-uploaded line.
            Text(
                if (rapor.yuklemeDurumu == 1) "Rapor sisteme yüklendi" else "Rapor henüz sisteme yüklenmedi",
                fontSize = 12.sp,
                color = Color.Gray
            )
            // Skipped when the note is null or empty; a note of only spaces still passes and is
            // shown in quotes.
            if (!rapor.notIcerigi.isNullOrEmpty()) {
                Text("Not: \"${rapor.notIcerigi}\"", fontSize = 12.sp, color = Color.Gray, fontStyle = FontStyle.Italic)
            }
            // The send time is printed as stored, in the smallest type on the card.
            Text(rapor.olusturmaTarihi, fontSize = 10.sp, color = Color.Gray)
        }
    }
}
