/*
 * Shows download progress using only values the caller passes in. The caller typically feeds it
 * from UpdateManager's onProgress and onStatus callbacks, and it keeps no state of its own.
 */
package com.talvavio.nys

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

/**
 * İndirme ilerlemesi (yüzde) ve durum metni. Kullanıcı kapatamaz; çağıran onu yalnız hata olunca
 * gizler.
 */
@Composable
fun UpdateProgressDialog(progress: Int, status: String) {
    AlertDialog(
        onDismissRequest = {},
        confirmButton = MainActivityComposables.emptyContent,
        title = MainActivityComposables.updatingTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Maps the 0–100 percentage to the 0–1 range the indicator expects; for example,
                // 25 becomes 0.25.
                LinearProgressIndicator(progress = { progress / 100f }, modifier = Modifier.fillMaxWidth())
                // The percent sign goes before the number, so 25 reads "%25".
                Text("%$progress")
                Text(status)
            }
        },
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    )
}
