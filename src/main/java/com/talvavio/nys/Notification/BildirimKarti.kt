/*
 * Card for one entry of the shared notification model, whose three cases are a service
 * notification, a swap request and a handover. The card picks its title, body lines and actions by
 * case, and shows the model's creation time in the title row. The three callbacks default to
 * no-ops, so a caller wires only the ones it needs. BildirimSatiri gives every body line the same
 * small grey style.
 */
package com.talvavio.nys.Notification

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One row of the notification list. A service notification is marked read by tapping it; an
 * incoming swap request or handover gets Onayla / Reddet buttons.
 */
@Composable
fun BildirimKarti(
    ortak: OrtakBildirimModel,
    onOkundu: () -> Unit = {},
    onOnayla: () -> Unit = {},
    onReddet: () -> Unit = {}
) {
    // Talep and Devir cards always count as unread. A Servis card is unread only when its durum is
    // 0, so durum 1 gives a white background and a normal-weight title.
    val okunmamis = ortak !is OrtakBildirimModel.Servis || ortak.model.durum == 0

    // Only Servis cards are clickable. For the other two cases a tap does nothing, and the card
    // never calls onOkundu.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = ortak is OrtakBildirimModel.Servis, onClick = onOkundu),
        shape = RoundedCornerShape(14.dp),
        color = if (okunmamis) Color(0xFFEFF6FF) else Color.White,
        shadowElevation = 1.dp
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The when below is an expression with no else, so a new case of the model will
                // not compile until it gets a title here and a body in the next when.
                Text(
                    text = when (ortak) {
                        is OrtakBildirimModel.Servis -> ortak.model.baslik
                        is OrtakBildirimModel.Talep -> "Nöbet Değişim Talebi"
                        is OrtakBildirimModel.Devir -> "Nöbet Devir Talebi"
                    },
                    modifier = Modifier.weight(1f),
                    fontSize = 15.sp,
                    fontWeight = if (okunmamis) FontWeight.Bold else FontWeight.Normal,
                    color = Color(0xFF1E293B)
                )
                Text(ortak.olusturmaTarihi, fontSize = 11.sp, color = Color(0xFF94A3B8))
            }

            when (ortak) {
                is OrtakBildirimModel.Servis -> BildirimSatiri(ortak.model.mesaj)
                is OrtakBildirimModel.Talep -> with(ortak.model) {
                    // A missing name falls back to a generic phrase.
                    BildirimSatiri("${talepEdenAdSoyad ?: "Bir çalışma arkadaşınız"} nöbet değişimi istiyor.")
                    // A null time range prints as empty parentheses, so the line ends with the
                    // date followed by ().
                    BildirimSatiri("Verdiği nöbet: $talepEdilenTarih (${talepEdilenSaatAraligi ?: ""})")
                    BildirimSatiri("Sizin nöbetiniz: $hedefTarih (${hedefSaatAraligi ?: ""})")
                    // A null or blank note adds no line.
                    notIcerigi?.takeIf { it.isNotBlank() }?.let { BildirimSatiri("Not: $it") }
                }
                is OrtakBildirimModel.Devir -> with(ortak.model) {
                    // Without a name, the personnel code is shown instead.
                    BildirimSatiri("${devredenAdSoyad ?: devredenPersonelKodu} nöbetini size devretmek istiyor.")
                    BildirimSatiri("Nöbet: $devredilenTarih (${devredilenSaatAraligi ?: ""})")
                    notIcerigi?.takeIf { it.isNotBlank() }?.let { BildirimSatiri("Not: $it") }
                }
            }

            // Approve and reject buttons appear only for the two request cases. Their callbacks
            // default to no-ops.
            if (ortak !is OrtakBildirimModel.Servis) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    Button(
                        onClick = onOnayla,
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A))
                    ) { Text("Onayla") }
                    OutlinedButton(onClick = onReddet) { Text("Reddet", color = Color(0xFFDC2626)) }
                }
            }
        }
    }
}

/**
 * Shared style for every body line of the card.
 */
@Composable
private fun BildirimSatiri(metin: String) {
    Text(metin, fontSize = 13.sp, color = Color(0xFF475569))
}
