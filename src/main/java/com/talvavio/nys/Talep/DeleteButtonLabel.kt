package com.talvavio.nys.Talep

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun DeleteButtonLabel() {
    Text("Sil", color = Color.Red, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
}
