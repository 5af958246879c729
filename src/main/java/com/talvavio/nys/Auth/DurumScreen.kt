/*
 * Renders the status screen for a staff member who is not yet active and offers two actions:
 * re-reading the status through DurumScreenDurumKontrol and sending a service join request through
 * DurumScreenServisTalebi. Both helpers receive the same MutableState holders, so whatever they
 * write after their network call (message, alert flag, status code) appears here on the next
 * recomposition. Each action goes through the calistir launcher, which raises isLoading before
 * launching and lowers it in a finally block.
 */
package com.talvavio.nys.Auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * Durumu 1 olmayan (aktif olmayan) personelin ekrani: durumu sunucudan yeniden okur ve bir servise
 * katilim talebi gonderir. Durum 1 olunca ana ekrana gecilir.
 */
@Composable
fun DurumScreen(
    session: UserSession,
    personelId: Int,
    durum: Int,
    adSoyad: String,
    onNavigateToMain: () -> Unit
) {
    // Remembered so one client serves both actions across recompositions instead of a new one
    // being built each time the screen redraws.
    val client = remember { OkHttpClient() }
    // Seeded from the durum parameter only on first composition; remember has no key, so a later
    // different durum argument does not reset it. Example: opened with 2, the text shows the
    // not-bound message; after a successful service request the helper sets 0 and the text
    // switches to the awaiting-approval message.
    val durumState = remember { mutableStateOf(durum) }
    val servisKodu = remember { mutableStateOf("") }
    val uyariMesaji = remember { mutableStateOf("") }
    val showAlert = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    // Coroutines launched here are cancelled when DurumScreen leaves the composition; the finally
    // block below still runs on cancellation.
    val coroutineScope = rememberCoroutineScope()

    // Both buttons are disabled while one request runs.
    val calistir: (suspend () -> Unit) -> Unit = { islem ->
        isLoading.value = true
        coroutineScope.launch {
            try {
                islem()
            } finally {
                // Without finally, an exception thrown by islem would leave isLoading true and
                // both buttons disabled for as long as this screen stays composed.
                isLoading.value = false
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Icon(
                Icons.Default.HourglassTop,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            Text("Merhaba, $adSoyad", fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // Codes other than 0, 1 and 2 are shown as the unknown-status text with the raw
            // number.
            Text(
                "Hesap durumunuz: ${durumAciklamasi(durumState.value)}",
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            OutlinedButton(
                onClick = {
                    calistir {
                        // A new helper is built per click and receives the state holders
                        // themselves, not their values, so results written after the suspension
                        // reach the live screen.
                        DurumScreenDurumKontrol(
                            personelId, client, session, onNavigateToMain, durumState, uyariMesaji, showAlert
                        ).execute()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isLoading.value
            ) {
                Text("Durumu Kontrol Et")
            }

            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))

            Text(
                "Bir servise katılmak için servis kodunu girin.",
                textAlign = TextAlign.Center,
                fontSize = 13.sp
            )
            OutlinedTextField(
                value = servisKodu.value,
                onValueChange = { servisKodu.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Servis Kodu") },
                singleLine = true
            )
            Button(
                onClick = {
                    calistir {
                        // The code is read from servisKodu when execute runs, and neither this
                        // button nor the helper checks for a blank code.
                        DurumScreenServisTalebi(
                            personelId, client, servisKodu, session, uyariMesaji, showAlert, durumState
                        ).execute()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isLoading.value
            ) {
                Text("Servis Talebi Gönder")
            }
        }
    }

    // Dismissing only hides the dialog; uyariMesaji keeps its text until a helper overwrites it.
    if (showAlert.value) {
        AlertDialog(
            onDismissRequest = { showAlert.value = false },
            confirmButton = {
                TextButton(onClick = { showAlert.value = false }) { Text("Tamam") }
            },
            title = { Text("Bilgilendirme") },
            text = { Text(uyariMesaji.value) }
        )
    }
}
