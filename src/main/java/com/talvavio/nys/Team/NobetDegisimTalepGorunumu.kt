package com.talvavio.nys.Team

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvavio.nys.Auth.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * Shift swap request with a colleague (personelId, personelNysKodu, adSoyad): pick one of my
 * coming shifts and one of theirs, add a note and send; the result shows in an alert.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NobetDegisimTalepGorunumu(
    personelId: Int,
    personelNysKodu: String,
    adSoyad: String,
    session: UserSession,
    sheetState: SheetState,
    onClose: () -> Unit
) {
    val scope = rememberCoroutineScope()
    val client = remember { OkHttpClient() }
    val myShifts = remember { mutableStateOf<List<ShiftItem>>(emptyList()) }
    val staffShifts = remember { mutableStateOf<List<ShiftItem>>(emptyList()) }
    val selectedMyShift = remember { mutableStateOf<ShiftItem?>(null) }
    val selectedStaffShift = remember { mutableStateOf<ShiftItem?>(null) }
    val isLoading = remember { mutableStateOf(true) }
    val requestNote = remember { mutableStateOf("") }
    val alertTitle = remember { mutableStateOf("") }
    val alertMessage = remember { mutableStateOf("") }
    val showAlert = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }
    val isSending = remember { mutableStateOf(false) }

    LaunchedEffect(personelId) {
        // My shifts first; FutureShiftsCallback then loads the colleague's.
        withContext(Dispatchers.IO) {
            fetchShiftsForPerson(
                client, session, session.personelNysKodu, session.personelId,
                FutureShiftsCallback(personelNysKodu, personelId, adSoyad, myShifts, staffShifts, selectedMyShift, selectedStaffShift, isLoading, scope, client, session)
            )
        }
    }

    TalepSayfasi("Nöbet Değişim Talebi", isLoading.value, { scope.launch { hideSheetThenClose(sheetState, onClose) } }) {
        Text("Benim Nöbetim", fontWeight = FontWeight.SemiBold, color = Color(0xFF1E293B))
        NobetSecimListesi(myShifts.value, selectedMyShift, "Gelecek nöbetiniz bulunmuyor.")
        Text("$adSoyad Nöbeti", fontWeight = FontWeight.SemiBold, color = Color(0xFF1E293B))
        NobetSecimListesi(staffShifts.value, selectedStaffShift, "$adSoyad için gelecek nöbet bulunmuyor.")
        OutlinedTextField(
            value = requestNote.value,
            onValueChange = { requestNote.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Not") }
        )
        if (errorMessage.value.isNotEmpty()) {
            Text(errorMessage.value, color = Color.Red, fontSize = 14.sp)
        }
        val myShift = selectedMyShift.value
        val staffShift = selectedStaffShift.value
        Button(
            onClick = {
                if (myShift != null && staffShift != null) {
                    isSending.value = true
                    errorMessage.value = ""
                    scope.launch {
                        withContext(Dispatchers.IO) {
                            NobetDegisimTalepGorunumuGonderTalepIstek(
                                client, session, personelNysKodu, myShift, staffShift,
                                requestNote, alertTitle, alertMessage, showAlert, errorMessage
                            ).gonder()
                        }
                        isSending.value = false
                    }
                }
            },
            enabled = myShift != null && staffShift != null && !isSending.value,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(if (isSending.value) "Gönderiliyor..." else "Talep Gönder")
        }
    }

    if (showAlert.value) {
        AlertDialog(
            onDismissRequest = { showAlert.value = false },
            confirmButton = {
                TextButton(onClick = {
                    showAlert.value = false
                    // A created request closes the sheet; otherwise the choices stay for another try.
                    if (alertTitle.value == "Başarılı") scope.launch { hideSheetThenClose(sheetState, onClose) }
                }) { Text("Tamam") }
            },
            title = { Text(alertTitle.value) },
            text = { Text(alertMessage.value) }
        )
    }
}

/**
 * Shifts as selectable rows (NobetSecimSatiri), or bosMetin when there are none.
 */
@Composable
private fun NobetSecimListesi(shifts: List<ShiftItem>, selected: MutableState<ShiftItem?>, bosMetin: String) {
    if (shifts.isEmpty()) {
        Text(bosMetin, color = Color.Gray, fontSize = 14.sp)
    }
    shifts.forEach { shift ->
        NobetSecimSatiri(shift.tarih, shift.saatAraligi, shift.saatSayisi, selected.value?.id == shift.id) { selected.value = shift }
    }
}
