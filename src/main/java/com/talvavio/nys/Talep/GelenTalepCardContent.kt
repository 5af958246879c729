/*
 * Builds the inside of a card for one incoming shift request. It stacks a header (title plus
 * DurumBadge), a divider, a block of request details, optional footer text and the creation time.
 * The value of veriTuru picks the layout: exactly "devir" gives a one-shift handover, and any
 * other value gives the two-shift exchange. All the text comes straight from the GelenTalepModel
 * fields, with fallbacks for the nullable ones; the function itself holds no state.
 */
package com.talvavio.nys.Talep

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Card content for a single incoming request.
@Composable
internal fun ColumnScope.GelenTalepCardContent(talep: GelenTalepModel) {
    // The inner Column takes the full width with 16dp padding. It puts 10dp between each top-level
    // section.
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The title comes from an exact string comparison. Any other value, including
            // different casing, shows the exchange title.
            Text(
                text = if (talep.veriTuru == "devir") "Nöbet Devir Talebi" else "Nöbet Değişim Talebi",
                color = Color(0xFF1E293B),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
            DurumBadge(talep.durum)
        }

        HorizontalDivider(color = Color(0xFFE2E8F0))

        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                text = buildAnnotatedString {
                    append("Talep Eden: ")
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                        // A missing requester name is shown as "Bilinmiyor" in bold rather than as
                        // an empty label.
                        append(talep.talepEdenAdSoyad ?: "Bilinmiyor")
                    }
                },
                color = Color(0xFF1E293B),
                fontSize = 13.sp
            )

            // A handover shows only the requested shift; an exchange shows both shifts.
            if (talep.veriTuru == "devir") {
                Text(
                    text = buildAnnotatedString {
                        append("Devredilen Nöbet: ")
                        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                            // The line is "date hours Saat (range)", with a null hour count shown
                            // as 0 and a null range as empty parentheses. For example, 8 hours and
                            // range "08:00-16:00" give "<tarih> 8 Saat (08:00-16:00)", while both
                            // null give "<tarih> 0 Saat ()".
                            append("${talep.talepEdilenTarih} ${talep.talepEdilenSaatSayisi ?: 0} Saat (${talep.talepEdilenSaatAraligi ?: ""})")
                        }
                    },
                    color = Color(0xFF1E293B),
                    fontSize = 13.sp
                )
            } else {
                Text(
                    text = buildAnnotatedString {
                        append("Sizin Nöbetiniz: ")
                        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                            // This line uses the hedef fields and fills them in the same way as
                            // the talepEdilen fields below.
                            append("${talep.hedefTarih} ${talep.hedefSaatSayisi ?: 0} Saat (${talep.hedefSaatAraligi ?: ""})")
                        }
                    },
                    color = Color(0xFF1E293B),
                    fontSize = 13.sp
                )
                Text(
                    text = buildAnnotatedString {
                        append("Onun Nöbeti: ")
                        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                            // This is the same formatting as the handover line, so both layouts
                            // show the talepEdilen shift identically.
                            append("${talep.talepEdilenTarih} ${talep.talepEdilenSaatSayisi ?: 0} Saat (${talep.talepEdilenSaatAraligi ?: ""})")
                        }
                    },
                    color = Color(0xFF1E293B),
                    fontSize = 13.sp
                )
            }

            // isNullOrEmpty hides only null and the empty string. A note of only spaces still
            // shows as an empty quoted note.
            if (!talep.notIcerigi.isNullOrEmpty()) {
                Text(
                    text = "Not: \"${talep.notIcerigi}\"",
                    modifier = Modifier.padding(top = 2.dp),
                    color = Color.Gray,
                    fontSize = 12.sp,
                    fontStyle = FontStyle.Italic
                )
            }
        }

        // The footer row appears only when altBilgiMetni returns a non-null text for the current
        // status.
        altBilgiMetni(talep.durum)?.let {
            Text(
                text = it,
                color = Color.Gray,
                fontSize = 11.sp
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End
        ) {
            // olusturmaTarihi is shown unformatted, and the Row's End arrangement pushes it to the
            // right edge.
            Text(
                text = talep.olusturmaTarihi,
                color = Color.Gray,
                fontSize = 10.sp
            )
        }
    }
}
