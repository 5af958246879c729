package com.talvavio.nys.Team

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * Hands one of my shifts over to a colleague: pick the shift, add a note and send; the alert shows
 * the reply and a successful handover closes the sheet (devirResultAlert).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NobetDevirGorunumu(
    hedefAdSoyad: String,
    servisNysKodu: String,
    personelNysKodu: String,
    personelId: Int?,
    hedefPersonelNysKodu: String,
    hedefPersonelId: Int?,
    sheetState: SheetState,
    onClose: () -> Unit
) {
    val scope = rememberCoroutineScope()
    val client = remember { OkHttpClient() }
    val isLoading = remember { mutableStateOf(true) }
    val nobetler = remember { mutableStateOf<List<NobetItem>>(emptyList()) }
    val selectedNobetId = remember { mutableStateOf<String?>(null) }
    val notIcerigi = remember { mutableStateOf("") }
    val alertMessage = remember { mutableStateOf("") }
    val showAlert = remember { mutableStateOf(false) }
    val isSending = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        withContext(Dispatchers.IO) {
            nobetleriCek(client, servisNysKodu, personelNysKodu, personelId, isLoading, nobetler, selectedNobetId)
        }
    }

    TalepSayfasi("Nöbet Devri", isLoading.value, { scope.launch { closeDevirSheet(sheetState, onClose) } }) {
        Text("$hedefAdSoyad adlı personele devredilecek nöbetinizi seçin.", color = Color(0xFF1E293B))
        if (nobetler.value.isEmpty()) {
            Text("Devredilebilecek nöbetiniz bulunmuyor.", color = Color.Gray, fontSize = 14.sp)
        }
        nobetler.value.forEach { nobet ->
            NobetSecimSatiri(nobet.tarih, nobet.saatAraligi, nobet.saatSayisi, selectedNobetId.value == nobet.id) {
                selectedNobetId.value = nobet.id
            }
        }
        OutlinedTextField(
            value = notIcerigi.value,
            onValueChange = { notIcerigi.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Not") }
        )
        val nobet = nobetler.value.firstOrNull { it.id == selectedNobetId.value }
        Button(
            onClick = {
                if (nobet != null) {
                    isSending.value = true
                    scope.launch {
                        withContext(Dispatchers.IO) {
                            devirTalebiRequest(
                                client, servisNysKodu, personelNysKodu, hedefPersonelNysKodu, nobet,
                                personelId, hedefPersonelId, notIcerigi, scope, alertMessage, showAlert,
                                sheetState, onClose
                            )
                        }
                        isSending.value = false
                    }
                }
            },
            enabled = nobet != null && !isSending.value,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(if (isSending.value) "Gönderiliyor..." else "Devret")
        }
    }

    if (showAlert.value) {
        AlertDialog(
            onDismissRequest = { showAlert.value = false },
            confirmButton = { TextButton(onClick = { showAlert.value = false }) { Text("Tamam") } },
            title = { Text("Bilgi") },
            text = { Text(alertMessage.value) }
        )
    }
}
