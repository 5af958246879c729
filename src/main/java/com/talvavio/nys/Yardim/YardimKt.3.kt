package com.talvavio.nys.Yardim

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Stateless card: the caller owns the open state in acik and must flip it in onClick, since a tap
 * here only reports itself.
 */
@Composable
private fun YardimSoruKart(
    soru: YardimSoru,
    acik: Boolean,
    onClick: () -> Unit
) {
    Card(
        colors = CardDefaults.cardColors(containerColor = Color(0xFFFFFFFF)),
        shape = RoundedCornerShape(18.dp),
        modifier = Modifier.fillMaxWidth()
    ) {
        Column {
            // Question header: tapping toggles the answer, without a ripple indication
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onClick
                    )
                    .padding(horizontal = 14.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f gives the question all width left after the spacer and icon, so long
                // questions wrap rather than push the icon off the card.
                Text(
                    text = soru.soru,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = Color(0xFF1E293B),
                    lineHeight = 19.sp,
                    modifier = Modifier.weight(1f)
                )
                Spacer(Modifier.width(10.dp))
                // Arrow and tint both follow acik, so they always match whether the answer is
                // shown.
                Icon(
                    imageVector = if (acik) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                    contentDescription = null,
                    tint = if (acik) Color(0xFF2563EB) else Color(0xFF64748B)
                )
            }
            // The answer leaves composition once the exit animation ends, and the tinted
            // background covers only this part, keeping the header white.
            AnimatedVisibility(visible = acik) {
                Column(Modifier.fillMaxWidth().background(Color(0xFFF8FAFC))) {
                    HorizontalDivider(color = Color(0xFFF1F5F9))
                    Text(
                        text = soru.cevap,
                        fontSize = 13.sp,
                        color = Color(0xFF475569),
                        lineHeight = 20.sp,
                        modifier = Modifier.padding(15.dp)
                    )
                }
            }
        }
    }
}

/**
 * Small semi-bold caption with 6dp of space below it before the content that follows.
 */
@Composable
private fun YardimLabel(text: String) {
    Text(
        text = text,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        color = Color(0xFF475569),
        modifier = Modifier.padding(bottom = 6.dp, start = 2.dp)
    )
}
