/*
 * Builds a bottom-sheet form for a gap request. The user picks a çizelge that is still collecting
 * requests, toggles days of that çizelge's month, adds an optional note and submits. On first
 * composition it starts two independent loads on the IO dispatcher, and both loads write straight
 * into the MutableState holders declared here. The form is shown only once the çizelge load clears
 * isLoading. Picked days are kept as "yyyy-MM-dd" strings and cleared whenever another çizelge is
 * chosen. Submitting hands the holders to sendBoslukTalebi, and "Tamam" in the resulting dialog
 * hides the sheet before calling onClose.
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
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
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
import java.util.Calendar
import java.util.Locale

/**
 * ExposedDropdownMenuBox and MenuAnchorType are experimental Material3 APIs, so the opt-in is
 * needed for the çizelge selector below.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BoslukTalebiView(
    session: UserSession,
    sheetState: SheetState,
    onClose: () -> Unit
) {
    // Held as MutableState objects too, so the request helpers can write them from their
    // coroutines.
    val cizelgelerState         = remember { mutableStateOf<List<CizelgeItem>>(emptyList()) }
    val kurallarListesiState    = remember { mutableStateOf<List<String>>(emptyList()) }
    val selectedCizelgeState    = remember { mutableStateOf<CizelgeItem?>(null) }
    val selectedDatesState      = remember { mutableStateOf<Set<String>>(emptySet()) }
    val noteTextState           = remember { mutableStateOf("") }
    // The delegates read and write the same state objects that are passed to the helpers. A write
    // from either side is therefore seen by the other and triggers recomposition.
    val cizelgeler              by cizelgelerState
    val kurallarListesi         by kurallarListesiState
    var selectedCizelge         by selectedCizelgeState
    var selectedDates           by selectedDatesState
    var noteText                by noteTextState

    // This starts as true so the spinner shows before the first response arrives. Only the çizelge
    // loader updates it, so the rules request never affects the spinner.
    val isLoadingState = remember { mutableStateOf(true) }
    // showAlert and alertMessage are never set by the form itself apart from closing the dialog.
    // Their holders go to sendBoslukTalebi, and the dialog at the bottom is driven by them.
    val showAlertState = remember { mutableStateOf(false) }
    val alertMessageState = remember { mutableStateOf("") }
    val isLoading by isLoadingState
    var showAlert by showAlertState
    // alertMessage is only read here, so a plain val delegate is enough; writes happen through
    // alertMessageState.
    val alertMessage by alertMessageState
    // Dropdown expansion is purely local UI state and is not shared with any helper.
    var cizelgeExpanded by remember { mutableStateOf(false) }

    val scope = rememberCoroutineScope()
    // remember keeps one OkHttpClient across recompositions, so every request from this sheet
    // shares the same client instead of building a new one per recomposition.
    val client = remember { OkHttpClient() }

    // The launch uses the composition's scope, so an unfinished load is cancelled if the sheet
    // leaves composition. The helper also receives the selection holder, which means it can set or
    // change the selected çizelge.
    fun fetchTalepEdilebilirCizelgeler() {
        scope.launch {
            // The network call runs on the IO dispatcher. Its results come back only through the
            // state holders passed in.
            withContext(Dispatchers.IO) {
                loadTalepEdilebilirCizelgeler(
                    session = session,
                    client = client,
                    isLoading = isLoadingState,
                    cizelgeler = cizelgelerState,
                    selectedCizelge = selectedCizelgeState
                )
            }
        }
    }

    // This runs in its own coroutine, so it proceeds in parallel with the çizelge load and does
    // not wait for it. Its result only fills kurallarListesiState.
    fun fetchCizelgeKurallari() {
        scope.launch {
            withContext(Dispatchers.IO) {
                loadCizelgeKurallari(
                    session = session,
                    client = client,
                    kurallarListesi = kurallarListesiState
                )
            }
        }
    }

    // Seçili çizelge yoksa hiçbir şey gönderilmez
    fun gonderBoslukTalebi() {
        // The çizelge is captured at tap time, so changing the dropdown during the request does
        // not change what is sent. Dates and note, however, are passed as holders and are read
        // whenever the helper reads them.
        val cizelge = selectedCizelge ?: return
        scope.launch {
            withContext(Dispatchers.IO) {
                sendBoslukTalebi(
                    client = client,
                    session = session,
                    cizelge = cizelge,
                    selectedDates = selectedDatesState,
                    noteText = noteTextState,
                    alertMessage = alertMessageState,
                    showAlert = showAlertState
                )
            }
        }
    }

    /** Ayın kaç gün çektiğini bulan yardımcı metot */
    fun daysInMonth(year: Int, month: Int): Int {
        // Calendar months are zero-based while ay is one-based, hence month - 1.
        val cal = Calendar.getInstance()
        // The day is forced to 1 so the set cannot roll into the next month. For example, ay 2
        // gives 29 in a leap year and 28 otherwise.
        cal.set(year, month - 1, 1)
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    // BoslukTalebi ilk açıldığında API üzerinden verileri çekiyoruz
    LaunchedEffect(Unit) {
        // Talep edilebilir çizelgeleri getir
        fetchTalepEdilebilirCizelgeler()
        // Çizelge kurallarını getir
        fetchCizelgeKurallari()
    }

    // The scroll state is remembered here so the scroll position survives recomposition of the
    // content column.
    val scrollState = rememberScrollState()

    // The sheet content takes 90% of the available height. The top bar stays fixed while only the
    // inner column scrolls.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.90f)
            .background(Color(0xFFF1F5F9))
    ) {
        // --- ÜST NAVİGASYON BAR ---
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFFF1F5F9))
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // sheetState.hide() suspends until the hide animation ends, so onClose runs only after
            // the sheet is gone. The same order is used by the dialog's "Tamam" button.
            TextButton(onClick = {
                scope.launch {
                    sheetState.hide()
                    onClose()
                }
            }) {
                Text("Vazgeç", color = Color(0xFF6B7280), fontWeight = FontWeight.Bold)
            }

            Text(
                "Boşluk Talebi Oluştur",
                color = Color(0xFF1E293B),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )

            // Sending needs both a çizelge and at least one day, which also covers the null return
            // in gonderBoslukTalebi.
            TextButton(
                onClick = { gonderBoslukTalebi() },
                enabled = selectedCizelge != null && selectedDates.isNotEmpty()
            ) {
                // The label color repeats the enabled condition because the color is set
                // explicitly rather than taken from the button's disabled styling.
                Text(
                    "Gönder",
                    color = if (selectedCizelge != null && selectedDates.isNotEmpty())
                        MaterialTheme.colorScheme.primary else Color.Gray,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        HorizontalDivider(color = Color(0xFFE2E8F0))

        // --- KAYDIRILABİLER İÇERİK ALANI ---
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // Only the çizelge load controls this flag. The rules section can therefore render
            // before the rules arrive and fill in later when kurallarListesiState changes.
            if (isLoading) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 40.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = Color.Gray)
                }
            } else {
                // 1. ÇİZELGE SEÇİMİ DROPDOWN MENÜSÜ
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        "Talep Toplanan Çizelge Seçimi",
                        color = Color(0xFF1E293B),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )

                    // An empty list after loading means nothing can be selected, so "Gönder" stays
                    // disabled and the date section keeps showing its prompt.
                    if (cizelgeler.isEmpty()) {
                        Text(
                            "Şu anda durumu talep toplama aşamasında olan çizelge bulunamadı.",
                            color = Color(0xFFF59E0B),
                            fontSize = 13.sp
                        )
                    } else {
                        ExposedDropdownMenuBox(
                            expanded = cizelgeExpanded,
                            onExpandedChange = { cizelgeExpanded = !cizelgeExpanded }
                        ) {
                            // The field is read-only with a no-op onValueChange. It only shows the
                            // current choice and anchors the menu through menuAnchor.
                            OutlinedTextField(
                                value = selectedCizelge?.let { "${it.tarihEtiket} (Talep Aşamasında)" } ?: "Çizelge Seçin",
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

                            // ExposedDropdownMenu is a member of the ExposedDropdownMenuBox scope,
                            // which is why it needs no import of its own.
                            ExposedDropdownMenu(
                                expanded = cizelgeExpanded,
                                onDismissRequest = { cizelgeExpanded = false }
                            ) {
                                // Picking a çizelge clears the dates because each date string
                                // embeds the previous çizelge's year and month. Without the reset,
                                // days from another month would be sent.
                                cizelgeler.forEach { cizelge ->
                                    DropdownMenuItem(
                                        text = { Text("${cizelge.tarihEtiket} (Talep Aşamasında)") },
                                        onClick = {
                                            selectedCizelge = cizelge
                                            selectedDates = setOf() // Ay değişimiyle tüm seçimleri sıfırla
                                            cizelgeExpanded = false
                                        }
                                    )
                                }
                            }
                        }
                    }
                }

                // 2. TARİH SEÇİMİ
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        "Tarih Seçimi (Seçilen Ay İçin Günler)",
                        color = Color(0xFF1E293B),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )

                    if (selectedCizelge != null) {
                        // The delegated var cannot be smart-cast after the null check, so it is
                        // read once with !! into a local that the rest of this block uses.
                        val cizelge = selectedCizelge!!
                        val daysCount = daysInMonth(cizelge.yil, cizelge.ay)

                        LazyRow(
                            modifier = Modifier.padding(vertical = 4.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // items gets zero-based indices, so a 30-day month yields indices
                            // 0..29, shown as days 1..30.
                            items(daysCount) { index ->
                                val day = index + 1
                                // Locale.ROOT keeps the digits ASCII whatever the device locale
                                // is. For example, ay 3 and day 7 produce the suffix "-03-07".
                                val dateString = String.format(Locale.ROOT, "%04d-%02d-%02d", cizelge.yil, cizelge.ay, day)
                                // Selection is checked by string equality, so the format above
                                // must match exactly the strings stored in selectedDates.
                                val isSelected = selectedDates.contains(dateString)

                                Box(
                                    modifier = Modifier
                                        .size(36.dp)
                                        .background(
                                            if (isSelected) Color(0xFF0D9488) else Color.Gray.copy(alpha = 0.1f),
                                            CircleShape
                                        )
                                        .clickable {
                                            // The set is immutable: each tap assigns a new set
                                            // with the day added or removed, and that new
                                            // assignment is what triggers recomposition.
                                            selectedDates = if (isSelected) selectedDates - dateString
                                            else selectedDates + dateString
                                        },
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        day.toString(),
                                        color = if (isSelected) Color.White else Color(0xFF1E293B),
                                        fontSize = 14.sp,
                                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                                    )
                                }
                            }
                        }
                    } else {
                        Text(
                            "Lütfen önce bir çizelge seçin.",
                            color = Color.Gray,
                            fontSize = 12.sp
                        )
                    }
                }

                // 3. AÇIKLAMA / NOT
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        "Açıklama / Not",
                        color = Color(0xFF1E293B),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )

                    // Every keystroke writes noteTextState, and sendBoslukTalebi reads that same
                    // holder.
                    OutlinedTextField(
                        value = noteText,
                        onValueChange = { noteText = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 100.dp),
                        placeholder = { Text("Eklemek istediğiniz notu yazın...") },
                        shape = RoundedCornerShape(8.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedContainerColor = Color.White,
                            unfocusedContainerColor = Color.White
                        )
                    )
                }

                // 4. KURALLAR
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        "KURALLAR",
                        color = Color(0xFF1E293B),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )

                    // An empty list is shown both when no rules exist and before the rules request
                    // has filled the list.
                    if (kurallarListesi.isEmpty()) {
                        Text(
                            "Bu servis için tanımlanmış herhangi bir kural bulunmuyor.",
                            color = Color.Gray,
                            fontSize = 13.sp
                        )
                    } else {
                        // Rules are numbered from 1 by position in the list, as returned by the
                        // load.
                        kurallarListesi.forEachIndexed { index, kural ->
                            Row(
                                modifier = Modifier.padding(vertical = 2.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    "${index + 1}.",
                                    color = Color.Gray,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                                Text(
                                    kural,
                                    color = Color(0xFF1E293B),
                                    fontSize = 13.sp
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // --- HATA / BAŞARI ALERT UI ---
    if (showAlert) {
        // The dialog sits outside the sheet's Column so it overlays the whole form. Dismissing it
        // by tapping outside only clears the flag and leaves the sheet open.
        AlertDialog(
            onDismissRequest = { showAlert = false },
            title = { Text("Bilgi") },
            text = { Text(alertMessage) },
            confirmButton = {
                TextButton(onClick = {
                    showAlert = false
                    scope.launch {
                        // Unlike dismissal, confirming both clears the flag and closes the sheet,
                        // hiding it first and then calling onClose.
                        sheetState.hide()
                        onClose()
                    }
                }) { Text("Tamam") }
            }
        )
    }
}
