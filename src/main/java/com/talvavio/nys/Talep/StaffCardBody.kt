package com.talvavio.nys.Talep

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun StaffCardBody(item: ServisPersonelItem) {
    Text(
        text = item.adSoyad,
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        fontSize = 15.sp,
        color = Color(0xFF1E293B)
    )
}
