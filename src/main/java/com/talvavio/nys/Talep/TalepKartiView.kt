package com.talvavio.nys.Talep

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * One card of Taleplerim; its body is TalepCardContent.
 */
@Composable
internal fun TalepKartiView(
    talep: TalepModel,
    selectedTalepId: MutableState<Int?>,
    showDeleteAlert: MutableState<Boolean>
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        TalepCardContent(talep, selectedTalepId, showDeleteAlert)(this)
    }
}
