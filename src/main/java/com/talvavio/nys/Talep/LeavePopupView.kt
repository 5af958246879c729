/*
 * Shows a Compose form in a bottom sheet where the user picks a cizelge, an izin vardiya type, one
 * or more days in that cizelge's month and an optional note, then submits them. On first
 * composition a LaunchedEffect starts loadIzinVerileri on the IO dispatcher and hands it
 * MutableState holders to fill, and only a spinner shows until it clears the loading flag. The
 * user's choices live in remembered state. The send button is enabled only once a cizelge, a
 * vardiya and at least one date are chosen, and it passes those holders to sendIzinTalebi, which
 * drives the alert. Both the Vazgeç button and the alert's confirm button hide sheetState first
 * and then call onClose.
 */
package com.talvavio.nys.Talep

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvavio.nys.Auth.UserSession
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * The session and the remembered client are handed unchanged to both request helpers. sheetState
 * is only hidden here, and onClose is called after the hide finishes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LeavePopupView(
    session: UserSession,
    sheetState: SheetState,
    onClose: () -> Unit
) {
    // Held as MutableState objects too, so the request helpers can write them from their
    // coroutines.
    val cizelgelerState = remember { mutableStateOf<List<CizelgeItem>>(emptyList()) }
    // Like cizelgelerState, this list stays empty until loadIzinVerileri writes into the holder,
    // and an empty list shows the warning text instead of a dropdown.
    val vardiyalarState = remember { mutableStateOf<List<IzinVardiyaItem>>(emptyList()) }
    // Read-only delegates for composition, because only the helper replaces these lists.
    val cizelgeler by cizelgelerState
    val vardiyalar by vardiyalarState

    // Each selection has a holder and a delegate. The UI writes through the delegate, and
    // sendIzinTalebi receives the dates and note holders directly.
    val selectedCizelgeState = remember { mutableStateOf<CizelgeItem?>(null) }
    val selectedVardiyaState = remember { mutableStateOf<IzinVardiyaItem?>(null) }
    // A Set cannot hold the same date twice, and each entry is the zero-padded yyyy-MM-dd string
    // built in the calendar row.
    val selectedDatesState = remember { mutableStateOf<Set<String>>(emptySet()) }
    val noteTextState = remember { mutableStateOf("") }
    var selectedCizelge by selectedCizelgeState
    var selectedVardiya by selectedVardiyaState
    var selectedDates by selectedDatesState
    var noteText by noteTextState

    // Starts true so the spinner shows before the first load finishes. loadIzinVerileri receives
    // the holder to clear it.
    val isLoadingState = remember { mutableStateOf(true) }
    // Both start cleared. Only sendIzinTalebi receives these holders, so the dialog can only
    // appear after a send.
    val showAlertState = remember { mutableStateOf(false) }
    val alertMessageState = remember { mutableStateOf("") }
    val isLoading by isLoadingState
    var showAlert by showAlertState
    // Read-only here because only sendIzinTalebi writes the message.
    val alertMessage by alertMessageState

    // ComboBox görünürlükleri
    var cizelgeExpanded by remember { mutableStateOf(false) }
    // Each dropdown has its own expanded flag, so opening one does not close the other.
    var vardiyaExpanded by remember { mutableStateOf(false) }

    // Coroutines launched here are cancelled when the popup leaves composition, which also stops
    // any request still in flight.
    val coroutineScope = rememberCoroutineScope()
    // remember keeps one client for the popup's lifetime, and both the load and the send reuse it.
    val client = remember { OkHttpClient() }

    // Servis İstekleri
    fun fetchIzinVerileri() {
        // Each call launches a new coroutine. It is only called from the LaunchedEffect below, so
        // the data loads once per popup.
        coroutineScope.launch {
            // The network load runs off the main thread. Its results come back only through the
            // state holders passed in.
            withContext(Dispatchers.IO) {
                loadIzinVerileri(
                    session, client,
                    isLoadingState, cizelgelerState,
                    selectedCizelgeState, vardiyalarState,
                    selectedVardiyaState
                )
            }
        }
    }

    // Returns silently if either selection is missing. The send button already needs both, and the
    // dates are not checked again here.
    fun gonderIzinTalebi() {
        val cizelge = selectedCizelge ?: return
        val vardiya = selectedVardiya ?: return
        coroutineScope.launch {
            withContext(Dispatchers.IO) {
                // The dates and note go in as holders, not as values, so the helper reads them
                // when it runs and can also write back to them.
                sendIzinTalebi(
                    client, session, cizelge, vardiya,
                    selectedDatesState, noteTextState,
                    alertMessageState, showAlertState
                )
            }
        }
    }

    // With the key Unit the effect runs once when the popup enters composition, and later
    // recompositions do not reload.
    LaunchedEffect(Unit) {
        fetchIzinVerileri()
    }

    // Recomputed on every recomposition, so changing any of the three selections turns the send
    // button on or off right away.
    val canSend = selectedCizelge != null && selectedVardiya != null && selectedDates.isNotEmpty()

    // Takes 90 percent of the height the sheet offers. The header stays fixed while the inner
    // column scrolls.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.9f)
            .background(Color(0xFFF1F5F9)), // Arka plan rengi
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFFF1F5F9))
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            TextButton(
                onClick = {
                    coroutineScope.launch {
                        // hide() suspends until the sheet's closing animation ends, so onClose
                        // runs only after the sheet is off screen.
                        sheetState.hide()
                        onClose()
                    }
                }
            ) {
                Text("Vazgeç", color = Color(0xFF6B7280), fontWeight = FontWeight.Bold)
            }

            Text(
                text = "İzin Talebi Oluştur",
                color = Color(0xFF1E293B),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )

            // Tapping runs gonderIzinTalebi. The label colour below follows the same canSend flag,
            // so the disabled state is also visible.
            TextButton(
                onClick = { gonderIzinTalebi() },
                enabled = canSend
            ) {
                Text(
                    text = "Gönder",
                    color = if (canSend) MaterialTheme.colorScheme.primary else Color.Gray,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        HorizontalDivider(color = Color(0xFFE2E8F0))

        // The whole form scrolls as one, so the note field stays reachable on short screens.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // While loading, none of the four sections is composed, so no choice can be made
            // before the lists arrive.
            if (isLoading) {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(top = 40.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = Color.Gray)
                }
            } else {

                // 1. İZİN DÖNEMİ SEÇİMİ (ComboBox)
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("İzin Dönemi / Çizelge Seçimi", color = Color(0xFF1E293B), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)

                    // An empty list shows a warning instead of the dropdown, and the send button
                    // then stays disabled because no cizelge can be picked.
                    if (cizelgeler.isEmpty()) {
                        Text("Uygun yayınlanmış veya talep aşamasında çizelge bulunamadı.", color = Color(0xFFF59E0B), fontSize = 13.sp)
                    } else {
                        ExposedDropdownMenuBox(
                            expanded = cizelgeExpanded,
                            onExpandedChange = { cizelgeExpanded = !cizelgeExpanded }
                        ) {
                            // Read-only anchor text. For example, tarihEtiket "X" with durum "abc"
                            // shows "X (Abc)". Locale.ROOT keeps the first-letter casing the same
                            // on every device.
                            OutlinedTextField(
                                value = selectedCizelge?.let { "${it.tarihEtiket} (${it.durum.replaceFirstChar { c -> c.uppercase(Locale.ROOT) }})" } ?: "Çizelge Seçin",
                                onValueChange = {},
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .menuAnchor(MenuAnchorType.PrimaryNotEditable, enabled = true),
                                readOnly = true,
                                shape = RoundedCornerShape(8.dp),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedContainerColor = Color.White,
                                    unfocusedContainerColor = Color.White
                                )
                            )

                            ExposedDropdownMenu(
                                expanded = cizelgeExpanded,
                                onDismissRequest = { cizelgeExpanded = false }
                            ) {
                                // Choosing a cizelge, even the same one again, clears
                                // selectedDates, because the old dates belong to the previous
                                // month and would otherwise be sent with the new cizelge.
                                cizelgeler.forEach { c ->
                                    DropdownMenuItem(
                                        text = {
                                            Text("${c.tarihEtiket} (${c.durum.replaceFirstChar { it.uppercase(Locale.ROOT) }})")
                                        },
                                        onClick = {
                                            selectedCizelge = c
                                            selectedDates = emptySet()
                                            cizelgeExpanded = false
                                        }
                                    )
                                }
                            }
                        }
                    }
                }

                // 2. İZİN TÜRÜ SEÇİMİ (ComboBox)
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("İzin Türü Seçin", color = Color(0xFF1E293B), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)

                    // As with the cizelge list, an empty vardiya list hides the dropdown, and that
                    // keeps sending impossible.
                    if (vardiyalar.isEmpty()) {
                        Text("İzin vardiya türleri bulunamadı.", color = Color(0xFFF59E0B), fontSize = 13.sp)
                    } else {
                        ExposedDropdownMenuBox(
                            expanded = vardiyaExpanded,
                            onExpandedChange = { vardiyaExpanded = !vardiyaExpanded }
                        ) {
                            OutlinedTextField(
                                value = selectedVardiya?.saatAraligi ?: "İzin Türü Seçin",
                                onValueChange = {},
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .menuAnchor(MenuAnchorType.PrimaryNotEditable, enabled = true),
                                readOnly = true,
                                shape = RoundedCornerShape(8.dp),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedContainerColor = Color.White,
                                    unfocusedContainerColor = Color.White
                                )
                            )

                            ExposedDropdownMenu(
                                expanded = vardiyaExpanded,
                                onDismissRequest = { vardiyaExpanded = false }
                            ) {
                                vardiyalar.forEach { v ->
                                    DropdownMenuItem(
                                        text = { Text(v.saatAraligi) },
                                        onClick = {
                                            selectedVardiya = v
                                            vardiyaExpanded = false
                                        }
                                    )
                                }
                            }
                        }
                    }
                }

                // 3. TAKVİM VE TARİH ÇIKARMA (Seçili Çizelgenin Ayına Göre)
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Tarih Seçimi (Seçilen Ay İçin Günler)", color = Color(0xFF1E293B), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)

                    // Days are drawn only for a chosen cizelge, using its yil and ay. Without one,
                    // the run block shows a hint instead.
                    selectedCizelge?.let { cizelge ->
                        val year = cizelge.yil
                        val month = cizelge.ay
                        // daysInMonth returns the real length of the month. For example, yil 2024
                        // and ay 2 give 29 boxes, and yil 2023 and ay 2 give 28.
                        val daysCount = daysInMonth(year, month)

                        LazyRow(
                            modifier = Modifier.padding(vertical = 4.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // index runs from 0 to daysCount minus 1, so day runs from 1 to the
                            // last day of the month.
                            items(daysCount) { index ->
                                val day = index + 1
                                // For example, yil 2024, ay 3 and day 5 give "2024-03-05". The
                                // same string is used for the contains check and for the toggle,
                                // so the two always match.
                                val dateString = String.format(Locale.ROOT, "%04d-%02d-%02d", year, month, day)
                                val isSelected = selectedDates.contains(dateString)

                                Box(
                                    modifier = Modifier
                                        .size(36.dp)
                                        .background(if (isSelected) Color.Blue else Color.Gray.copy(alpha = 0.1f), shape = CircleShape)
                                        .clickable {
                                            // A new Set is built rather than changed in place, so
                                            // the state sees a new value and recomposes. Tapping a
                                            // selected day removes it, and tapping any other day
                                            // adds it.
                                            selectedDates = if (isSelected) {
                                                selectedDates - dateString
                                            } else {
                                                selectedDates + dateString
                                            }
                                        },
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = day.toString(),
                                        color = if (isSelected) Color.White else Color(0xFF1E293B),
                                        fontSize = 14.sp,
                                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                                    )
                                }
                            }
                        }
                    } ?: run {
                        Text("Lütfen önce bir izin dönemi (çizelge) seçin.", color = Color.Gray, fontSize = 12.sp)
                    }
                }

                // 4. AÇIKLAMA (Summary)
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Açıklama / Not", color = Color(0xFF1E293B), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)

                    // The note is stored exactly as typed. It is optional and plays no part in
                    // canSend.
                    OutlinedTextField(
                        value = noteText,
                        onValueChange = { noteText = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 100.dp),
                        placeholder = { },
                        shape = RoundedCornerShape(8.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedContainerColor = Color.White,
                            unfocusedContainerColor = Color.White
                        )
                    )
                }
            }
        }
    }

    // Declared outside the main Column so the dialog overlays the sheet and does not sit in the
    // layout.
    if (showAlert) {
        AlertDialog(
            onDismissRequest = { showAlert = false },
            confirmButton = {
                TextButton(onClick = {
                    showAlert = false
                    coroutineScope.launch {
                        sheetState.hide()
                        onClose()
                    }
                }) {
                    Text("Tamam")
                }
            },
            title = { },
            text = { Text(alertMessage) }
        )
    }
}

// ==========================================
// YARDIMCI METOTLAR (LOGIC HELPERS)
// ==========================================

private fun daysInMonth(year: Int, month: Int): Int {
    // The month is passed zero-based, so it is month minus 1, and day 1 keeps the date valid.
    // getActualMaximum then gives the length of that month, including leap years.
    val cal = Calendar.getInstance()
    cal.set(year, month - 1, 1)
    return cal.getActualMaximum(Calendar.DAY_OF_MONTH)
}
