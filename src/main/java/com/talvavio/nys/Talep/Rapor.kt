/*
 * Builds the body of a bottom sheet where the user picks a schedule period (çizelge), marks one or
 * more days of that period's month, toggles an uploaded flag, writes a note and submits. All form
 * values live in remembered Compose state holders, and those holders are passed by reference to
 * loadRaporVerileri when the sheet opens and to raporuGonder on submit, both run on
 * Dispatchers.IO. The period must be chosen before days can be picked, and changing it clears the
 * picked days. Closing goes through hideSheetAndClose, either from the cancel button or from the
 * result dialog.
 */
package com.talvavio.nys.Talep

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.SheetState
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

import com.talvavio.nys.Auth.UserSession

import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

/**
 * Renders the report form and owns its state; onClose is not called directly but handed to
 * hideSheetAndClose together with sheetState.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RaporPopupView(
    session: UserSession,
    sheetState: SheetState,
    onClose: () -> Unit
) {
    val backgroundColor = Color(0xFFF1F5F9)
    val textColor = Color(0xFF1E293B)

    // Options for the period dropdown; while empty, a warning text replaces the dropdown.
    val cizelgeler = remember { mutableStateOf<List<CizelgeItem>>(emptyList()) }
    // Null means no period is chosen, which disables submit, makes gonderRapor return early and
    // hides the day picker.
    val selectedCizelge = remember { mutableStateOf<CizelgeItem?>(null) }
    // Picked days as zero-padded "yyyy-MM-dd" strings built in the day row; a Set keeps a day from
    // being counted twice.
    val selectedDates = remember { mutableStateOf<Set<String>>(emptySet()) }
    val isReportUploaded = remember { mutableStateOf(false) }
    val noteText = remember { mutableStateOf("") }

    // Starts as true, so the spinner shows on first composition until isLoading is set to false.
    val isLoading = remember { mutableStateOf(true) }
    // Set together with alertMessage by the holders passed to raporuGonder; while true the result
    // dialog is shown.
    val showAlert = remember { mutableStateOf(false) }
    val alertMessage = remember { mutableStateOf("") }
    val cizelgeExpanded = remember { mutableStateOf(false) }

    val coroutineScope = rememberCoroutineScope()
    // Remembered so the load and the submit reuse one OkHttpClient instead of building a new one
    // on every recomposition.
    val client = remember { OkHttpClient() }

    // Moves the load onto the IO dispatcher inside the composable's own scope, so the work is
    // cancelled if the sheet leaves composition.
    fun fetchRaporVerileri() {
        coroutineScope.launch {
            withContext(Dispatchers.IO) {
                loadRaporVerileri(session, client, isLoading, cizelgeler, selectedCizelge)
            }
        }
    }

    // Reads the period once up front and returns without launching anything when none is chosen;
    // the chosen item is passed by value, while dates, flag, note and alert travel as live state
    // holders.
    fun gonderRapor() {
        val cizelge = selectedCizelge.value ?: return
        coroutineScope.launch {
            withContext(Dispatchers.IO) {
                raporuGonder(
                    client,
                    session,
                    cizelge,
                    selectedDates,
                    isReportUploaded,
                    noteText,
                    alertMessage,
                    showAlert
                )
            }
        }
    }

    // Returns the number of days in a 1-based month; Calendar months are 0-based, hence month - 1,
    // and day 1 is set so the month cannot roll into the next one. For example, month 2 of a leap
    // year gives 29.
    fun daysInMonth(year: Int, month: Int): Int {
        val cal = Calendar.getInstance()
        cal.set(year, month - 1, 1)
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH)
    }
    // The Unit key runs the initial load once when the view enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        fetchRaporVerileri()
    }

    // Takes 90% of the available height, leaving the rest of the sheet outside the form.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.9f)
            .background(backgroundColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Üst çubuk
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(backgroundColor)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Cancel hides the sheet and then closes through hideSheetAndClose, run in the
            // remembered scope rather than inline in the click handler.
            TextButton(
                onClick = { coroutineScope.launch { hideSheetAndClose(sheetState, onClose) } }
            ) {
                Text("İptal", color = Color.Gray)
            }

            Text("Rapor Bildir", color = textColor, fontWeight = FontWeight.Bold, fontSize = 16.sp)

            // Submit is enabled only with a period and at least one day picked; the label colour
            // below repeats the same condition so a disabled button also looks grey.
            TextButton(
                onClick = {
                    gonderRapor()
                },
                enabled = selectedCizelge.value != null && selectedDates.value.isNotEmpty()
            ) {
                Text(
                    "Gönder",
                    color = if (selectedCizelge.value != null && selectedDates.value.isNotEmpty())
                        MaterialTheme.colorScheme.primary else Color.Gray,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        HorizontalDivider(color = Color(0xFFE2E8F0))

        // İçerik
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The whole form is replaced by a spinner while loading, so none of the inputs can be
            // used before the period list is known.
            if (isLoading.value) {
                Box(modifier = Modifier.fillMaxWidth().padding(top = 40.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Color.Gray)
                }
            } else {
                // Çizelge Seçim Menüsü
                Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                    Text("Rapor Dönemi / Çizelge Seçimi", color = textColor, fontWeight = FontWeight.SemiBold, fontSize = 14.sp)

                    if (cizelgeler.value.isEmpty()) {
                        Text("Uygun çizelge bulunamadı.", color = Color(0xFFF59E0B), fontSize = 13.sp)
                    } else {
                        ExposedDropdownMenuBox(expanded = cizelgeExpanded.value, onExpandedChange = { cizelgeExpanded.value = !cizelgeExpanded.value }) {
                            // Shows the chosen period as its label plus its status with the first
                            // letter upper-cased in Locale.ROOT, which gives a plain "I" for a
                            // leading "i" whatever the device locale; with nothing chosen it shows
                            // a prompt.
                            OutlinedTextField(
                                value = selectedCizelge.value?.let { "${it.tarihEtiket} (${it.durum.replaceFirstChar { c -> c.uppercase(Locale.ROOT) }})" } ?: "Çizelge Seçin",
                                onValueChange = {},
                                readOnly = true,
                                modifier = Modifier.fillMaxWidth().menuAnchor(type = MenuAnchorType.PrimaryNotEditable, enabled = true),
                                shape = RoundedCornerShape(8.dp),
                                colors = OutlinedTextFieldDefaults.colors(focusedContainerColor = Color.White, unfocusedContainerColor = Color.White)
                            )
                            ExposedDropdownMenu(expanded = cizelgeExpanded.value, onDismissRequest = { cizelgeExpanded.value = false }) {
                                // Picking an item also clears selectedDates, because the old dates
                                // belong to the previous period's month and could not be shown or
                                // unticked in the new day row.
                                cizelgeler.value.forEach { cz ->
                                    DropdownMenuItem(
                                        text = { Text("${cz.tarihEtiket} (${cz.durum.replaceFirstChar { c -> c.uppercase(Locale.ROOT) }})") },
                                        onClick = { selectedCizelge.value = cz; selectedDates.value = emptySet(); cizelgeExpanded.value = false }
                                    )
                                }
                            }
                        }
                    }
                }

                // Günler
                Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                    Text("Rapor Tarihleri (Çoklu Seçim)", color = textColor, fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                    // Without a chosen period the elvis branch shows a hint instead of the day
                    // row.
                    selectedCizelge.value?.let { cz ->
                        val dim = daysInMonth(cz.yil, cz.ay)
                        LazyRow(
                            modifier = Modifier.padding(vertical = 4.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // One circle per day of the period's month, from 1 to daysInMonth;
                            // index is 0-based, so day = index + 1.
                            items(dim) { index ->
                                val gun = index + 1
                                // Year is padded to four digits and month and day to two, so day 5
                                // of month 3 ends in "-03-05"; the same format must be used
                                // wherever these strings are compared.
                                val isoDate = String.format(Locale.ROOT, "%04d-%02d-%02d", cz.yil, cz.ay, gun)
                                // Read during composition and captured by the click handler below;
                                // the next recomposition recomputes it after a toggle.
                                val isSelected = selectedDates.value.contains(isoDate)
                                Box(
                                    modifier = Modifier
                                        .size(36.dp)
                                        .background(if (isSelected) Color.Red else Color.Gray.copy(alpha = 0.1f), CircleShape)
                                        .clickable {
                                            // Builds a new set instead of changing the old one, so
                                            // the state holder sees a new value and the row
                                            // recomposes.
                                            selectedDates.value = if (isSelected) {
                                                selectedDates.value - isoDate
                                            } else {
                                                selectedDates.value + isoDate
                                            }
                                        },
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(gun.toString(), color = if (isSelected) Color.White else textColor, fontSize = 14.sp, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal)
                                }
                            }
                        }
                    } ?: Text("Lütfen önce dönem seçin.", color = Color.Gray, fontSize = 12.sp)
                }

                // Toggle
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text("Raporu sisteme yükledim", color = textColor, fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                    // Only stores the flag; it is read when isReportUploaded is handed to
                    // raporuGonder on submit.
                    Switch(checked = isReportUploaded.value, onCheckedChange = { isReportUploaded.value = it }, colors = SwitchDefaults.colors(checkedThumbColor = Color.Red))
                }

                // Not
                Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                    Text("Açıklama / Not", color = textColor, fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                    // Free text with no length limit; the field grows from a 100 dp minimum
                    // height.
                    OutlinedTextField(
                        value = noteText.value,
                        onValueChange = { noteText.value = it },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 100.dp),
                        placeholder = { Text("Notlarınızı buraya yazın...", fontSize = 14.sp) },
                        shape = RoundedCornerShape(8.dp),
                        colors = OutlinedTextFieldDefaults.colors(focusedContainerColor = Color.White, unfocusedContainerColor = Color.White)
                    )
                }
            }
        }
    }

    // Shown after raporuGonder sets showAlert; dismissing by tapping outside only hides the
    // dialog, while "Tamam" also hides and closes the sheet.
    if (showAlert.value) {
        AlertDialog(
            onDismissRequest = { showAlert.value = false },
            title = { Text("Bilgi") },
            text = { Text(alertMessage.value) },
            confirmButton = { TextButton(onClick = { showAlert.value = false; coroutineScope.launch { hideSheetAndClose(sheetState, onClose) } }) { Text("Tamam") } }
        )
    }
}
