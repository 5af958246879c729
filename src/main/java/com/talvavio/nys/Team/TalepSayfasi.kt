/*
 * Builds a shared page frame with a header row holding the title and a "Kapat" button, then a
 * divider, then either a centred spinner while loading or the caller's content in a scrolling
 * column. The content is not composed while yukleniyor is true, so anything it remembers is reset
 * whenever loading turns on again.
 */
package com.talvavio.nys.Team

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Takas ve devir sayfalarının ortak çerçevesi: başlık, "Kapat", yüklenirken gösterge, sonra içerik.
@Composable
internal fun TalepSayfasi(
    baslik: String,
    yukleniyor: Boolean,
    onKapat: () -> Unit,
    icerik: @Composable ColumnScope.() -> Unit
) {
    // The height is capped at 90% of the space the parent gives.
    Column(modifier = Modifier.fillMaxWidth().fillMaxHeight(0.9f).background(Color(0xFFF1F5F9))) {
        // SpaceBetween keeps the title at the left edge and the close button at the right.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(baslik, fontWeight = FontWeight.Bold, fontSize = 16.sp, color = Color(0xFF1E293B))
            TextButton(onClick = onKapat) { Text("Kapat") }
        }
        HorizontalDivider(color = Color(0xFFE2E8F0))

        // While loading, icerik is never called.
        if (yukleniyor) {
            Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Color.Gray)
            }
        } else {
            // The padding comes after verticalScroll, so it scrolls with the content, and spacedBy
            // puts 10dp between the items icerik emits.
            Column(
                modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                content = icerik
            )
        }
    }
}
