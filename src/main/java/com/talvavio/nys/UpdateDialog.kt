/*
 * Builds the new-version dialog from an UpdateInfo and keeps no state of its own. The caller
 * decides when it is shown and hides it from onUpdate or onDismiss. The fixed title and button
 * labels come from shared composable values in MainActivityComposables.
 */
package com.talvavio.nys

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.talvavio.nys.Update.UpdateInfo

/**
 * Yeni sürümü duyurur. Zorunlu bir güncelleme ertelenemez: "Daha Sonra" gösterilmez, geri tuşu ve
 * dışarı dokunma pencereyi kapatmaz.
 */
@Composable
fun UpdateDialog(update: UpdateInfo, onUpdate: () -> Unit, onDismiss: () -> Unit) {
    // The zorunlu check here works together with DialogProperties below. For a required update,
    // neither the back key, an outside tap nor a missing dismiss button can reach onDismiss.
    AlertDialog(
        onDismissRequest = { if (!update.zorunlu) onDismiss() },
        confirmButton = {
            TextButton(onClick = onUpdate, content = MainActivityComposables.updateButtonText)
        },
        dismissButton = if (update.zorunlu) null else {
            { TextButton(onClick = onDismiss, content = MainActivityComposables.laterButtonText) }
        },
        title = MainActivityComposables.updateDialogTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("Yeni sürüm: ${update.versionName}", fontWeight = FontWeight.SemiBold)
                // A blank description adds no empty line to the dialog.
                if (update.aciklama.isNotBlank()) Text(update.aciklama)
                if (update.zorunlu) Text("Bu güncelleme zorunludur.", color = Color(0xFFDC2626))
            }
        },
        properties = DialogProperties(dismissOnBackPress = !update.zorunlu, dismissOnClickOutside = !update.zorunlu)
    )
}
