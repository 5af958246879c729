/*
 * Builds a Compose screen of five tappable request cards, each opening a modal bottom sheet with
 * its own view. Each card's action only sets a boolean MutableState, and the sheet is drawn
 * outside the scrolling Column only while that flag is true. Closing a sheet, either by dismissal
 * or by a child view's onClose, sets the flag back to false. The two staff pickers fetch their
 * lists on Dispatchers.IO and render a loading, error, empty or list state from shared
 * MutableState objects. Tapping a person opens a second sheet stacked on top of the picker, which
 * stays open underneath.
 */
package com.talvavio.nys.Talep

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.DashboardCustomize
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvavio.nys.Auth.UserSession
import com.talvavio.nys.Team.NobetDegisimTalepGorunumu
import com.talvavio.nys.Team.NobetDevirGorunumu

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

/**
 * Top-level request screen; the annotation is needed because ModalBottomSheet and its sheet state
 * are experimental Material3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RequestView(session: UserSession) {
    // Popup states
    var showStaffSelectionPopup = remember { mutableStateOf(false) }
    var showLeavePopup = remember { mutableStateOf(false) }
    var showReportPopup = remember { mutableStateOf(false) }
    var showNobetDevretStaffSelection = remember { mutableStateOf(false) }
    var showBoslukTalebiPopup = remember { mutableStateOf(false) }

    // The bottom padding comes after verticalScroll, so it belongs to the scrolled content and
    // lets the last card scroll 100dp clear of the bottom edge.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(bottom = 100.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Talep ve Bildirimler",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "İşlemlerinizi buradan hızlıca gerçekleştirebilirsiniz.",
                color = Color.Gray,
                fontSize = 14.sp
            )
        }

        // Separates the header from the card list by a fixed gap, apart from the list's own 16dp
        // spacing between cards.
        Spacer(modifier = Modifier.height(10.dp))

        // Card List
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Card actions only flip a flag; the sheet itself is composed further down, after the
            // scrolling Column, so it is not part of the scroll content.
            RequestCard(
                title = "Nöbet Değişim Talebi",
                subtitle = "Çalışma gününü mesai arkadaşınla değiştir",
                icon = Icons.Default.SwapHoriz,
                color = Color.Blue,
                action = { showStaffSelectionPopup.value = true }
            )

            RequestCard(
                title = "Nöbet Devret",
                subtitle = "Nöbetini doğrudan bir ekip arkadaşına devret",
                icon = Icons.Default.PersonAdd,
                color = Color(0xFF9333EA), // Purple-ish
                action = { showNobetDevretStaffSelection.value = true }
            )

            RequestCard(
                title = "Boşluk Talebi İste",
                subtitle = "Sorumlu tarafından talep toplama bildirimi aldıysanız boşluk talebi isteyebilirsiniz",
                icon = Icons.Default.DashboardCustomize,
                color = Color(0xFF0D9488), // Teal-ish
                action = { showBoslukTalebiPopup.value = true }
            )

            RequestCard(
                title = "İzin Talebi Oluştur",
                subtitle = "İstediğin tarih aralığı ve ay için izin iste",
                icon = Icons.Default.CalendarToday,
                color = Color(0xFFEA580C), // Orange-ish
                action = { showLeavePopup.value = true }
            )

            RequestCard(
                title = "Rapor Bildir",
                subtitle = "Sağlık raporunu sisteme yükle ve bildir",
                icon = Icons.Default.Description,
                color = Color.Red,
                action = { showReportPopup.value = true }
            )
        }
    }

    // Popups
    if (showStaffSelectionPopup.value) {
        // Created inside the if, so each opening gets a fresh sheet state that is forgotten when
        // the flag goes false.
        val sheetState = rememberModalBottomSheetState()
        // onDismissRequest covers a swipe down or a tap outside; the child's own close button goes
        // through onClose instead, after animating the hide.
        ModalBottomSheet(
            onDismissRequest = { showStaffSelectionPopup.value = false },
            sheetState = sheetState
        ) {
            // The child gets the sheet state so it can animate the sheet away before asking the
            // parent to clear the flag.
            SelectStaffView(session, sheetState) { showStaffSelectionPopup.value = false }
        }
    }

    // Same pattern as the swap picker, but the chosen person leads to the handover sheet.
    if (showNobetDevretStaffSelection.value) {
        val sheetState = rememberModalBottomSheetState()
        ModalBottomSheet(
            onDismissRequest = { showNobetDevretStaffSelection.value = false },
            sheetState = sheetState
        ) {
            SelectStaffForDevirView(session, sheetState) { showNobetDevretStaffSelection.value = false }
        }
    }

    // Sheet for the request described on the third card, driven by its own flag.
    if (showBoslukTalebiPopup.value) {
        val sheetState = rememberModalBottomSheetState()
        ModalBottomSheet(
            onDismissRequest = { showBoslukTalebiPopup.value = false },
            sheetState = sheetState
        ) {
            BoslukTalebiView(session, sheetState) { showBoslukTalebiPopup.value = false }
        }
    }

    // Leave request sheet; session is passed through so the child can act for the signed-in user.
    if (showLeavePopup.value) {
        val sheetState = rememberModalBottomSheetState()
        ModalBottomSheet(
            onDismissRequest = { showLeavePopup.value = false },
            sheetState = sheetState
        ) {
            LeavePopupView(session, sheetState) { showLeavePopup.value = false }
        }
    }

    // Report sheet; like the others, it is removed from composition once its flag is cleared.
    if (showReportPopup.value) {
        val sheetState = rememberModalBottomSheetState()
        ModalBottomSheet(
            onDismissRequest = { showReportPopup.value = false },
            sheetState = sheetState
        ) {
            RaporPopupView(session, sheetState) { showReportPopup.value = false }
        }
    }
}

/**
 * One clickable card: a tinted icon tile, a title and subtitle column that takes the spare width,
 * and a chevron at the end.
 */
@Composable
fun RequestCard(
    title: String,
    subtitle: String,
    icon: ImageVector,
    color: Color,
    action: () -> Unit
) {
    val shape = RoundedCornerShape(20.dp)
    
    // Using Surface's onClick overload makes the whole card the touch target, not only the text or
    // the icon.
    Surface(
        onClick = action,
        modifier = Modifier.fillMaxWidth(),
        shape = shape,
        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.5f),
        tonalElevation = 2.dp
    ) {
        // Children are placed in order: icon tile, weighted text column, then the chevron.
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Icon
            Box(
                modifier = Modifier
                    .size(50.dp)
                    .background(color.copy(alpha = 0.12f), RoundedCornerShape(14.dp)),
                contentAlignment = Alignment.Center
            ) {
                // contentDescription is null because the title text already describes the card, so
                // the icon is decorative.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = color
                )
            }

            // Text Details
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(1.dp)
            ) {
                Text(
                    text = title,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurface
                )
                // lineHeight of 14sp keeps a wrapped subtitle compact under the 16sp title.
                Text(
                    text = subtitle,
                    fontSize = 12.sp,
                    color = Color.Gray,
                    lineHeight = 14.sp
                )
            }

            // Arrow Icon
            Icon(
                imageVector = Icons.Default.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Color.Gray
            )
        }
    }
}

/**
 * Picker for a swap partner; it loads staff once per opening and opens NobetDegisimTalepGorunumu
 * for the tapped person.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SelectStaffView(session: UserSession, sheetState: SheetState, onClose: () -> Unit) {
    val staffList = remember { mutableStateOf<List<ServisPersonelItem>>(emptyList()) }
    // Starts true so the spinner is shown on the first frame, before the load has even been
    // launched.
    val isLoading = remember { mutableStateOf(true) }
    // A non-null value takes priority over the empty and list states below.
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // A non-null value composes the nested sheet; setting it back to null closes that sheet.
    val selectedStaffForChange = remember { mutableStateOf<ServisPersonelItem?>(null) }
    
    // Tied to this composable's lifetime, so the fetch and the close animation are cancelled when
    // the sheet leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // The Unit key runs this once per entry into composition; it launches into coroutineScope
    // instead of its own scope, so the effect body returns at once.
    LaunchedEffect(Unit) {
        fetchServisPersonelleri(coroutineScope, session, isLoading, staffList, errorMessage)
    }

    // Limiting the height to 90% leaves part of the screen above the sheet visible.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.9f)
            .background(Color(0xFFF1F5F9)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = "Kiminle Değişim İstiyorsun?",
                color = Color(0xFF1E293B),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            // The close button runs in a coroutine because sheetState.hide() suspends.
            TextButton(
                onClick = {
                    coroutineScope.launch {
                        // hide() suspends until the slide-out animation ends; if it is cancelled
                        // it throws, and onClose below is skipped.
                        sheetState.hide()
                        // Runs only after the hide, so the parent flag is cleared after the
                        // animation; clearing it first would drop the sheet without animating.
                        onClose()
                    }
                }
            ) {
                Text("Kapat")
            }
        }
        HorizontalDivider(color = Color(0xFFE2E8F0))

        // Content
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Checked in order: loading, error, empty, list. An error set while isLoading is still
            // true therefore stays hidden behind the spinner.
            if (isLoading.value) {
                CircularProgressIndicator(color = Color.Gray)
            } else if (errorMessage.value != null) {
                Text(text = errorMessage.value!!, color = Color.Red)
            } else if (staffList.value.isEmpty()) {
                // Shown when loading ended without an error and the list came back empty.
                Text(text = "Aynı serviste kayıtlı başka personel bulunamadı.", color = Color.Gray)
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // No key is given, so rows are tracked by position in the list.
                    items(staffList.value) { staff ->
                        // Selecting a staff member opens the change request sheet
                        Surface(
                            onClick = { selectedStaffForChange.value = staff },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            color = Color.White
                        ) {
                            Text(
                                text = staff.adSoyad,
                                modifier = Modifier.padding(16.dp),
                                fontSize = 15.sp,
                                color = Color(0xFF1E293B)
                            )
                        }
                    }
                }
            }
        }
    }

    // Nobet Değişim Talep Sheet Popup
    selectedStaffForChange.value?.let { staff ->
        val changeSheetState = rememberModalBottomSheetState()
        // Opens on top of the picker, which stays composed underneath; dismissing clears only the
        // selection and returns to the list.
        ModalBottomSheet(
            onDismissRequest = { selectedStaffForChange.value = null },
            sheetState = changeSheetState
        ) {
            // Arguments are positional, so their order must match the parameter list of
            // NobetDegisimTalepGorunumu.
            NobetDegisimTalepGorunumu(
                staff.personelId,
                staff.personelNysKodu,
                staff.adSoyad,
                session,
                changeSheetState,
                {
                    // Clearing the selection closes only the nested sheet; the picker sheet stays
                    // open.
                    selectedStaffForChange.value = null
                }
            )
        }
    }
}

/**
 * Picker for a handover target; its structure matches SelectStaffView, but it loads through the
 * Devir variant and opens NobetDevirGorunumu.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SelectStaffForDevirView(session: UserSession, sheetState: SheetState, onClose: () -> Unit) {
    val staffList = remember { mutableStateOf<List<ServisPersonelItem>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Holds the person chosen as the handover target; null means no nested sheet.
    val selectedStaffForDevir = remember { mutableStateOf<ServisPersonelItem?>(null) }
    
    val coroutineScope = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        // Goes through the Devir fetch helper, which, unlike the swap picker's helper, passes no
        // OkHttpClient.
        fetchDevirServisPersonelleri(coroutineScope, session, isLoading, staffList, errorMessage)
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.9f)
            .background(Color(0xFFF1F5F9)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = "Kime Devretmek İstiyorsun?",
                color = Color(0xFF1E293B),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            TextButton(
                onClick = {
                    coroutineScope.launch {
                        // Same sequence as in the swap picker: animate the hide, then ask the
                        // parent to clear its flag.
                        sheetState.hide()
                        onClose()
                    }
                }
            ) {
                Text("Kapat")
            }
        }
        HorizontalDivider(color = Color(0xFFE2E8F0))

        // Content
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Same priority as the swap picker: spinner first, then the error, then the empty
            // message, then the list.
            if (isLoading.value) {
                CircularProgressIndicator(color = Color.Gray)
            } else if (errorMessage.value != null) {
                Text(text = errorMessage.value!!, color = Color.Red)
            } else if (staffList.value.isEmpty()) {
                Text(text = "Aynı serviste kayıtlı başka personel bulunamadı.", color = Color.Gray)
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(staffList.value) { staff ->
                        // Selecting a staff member opens the handover sheet
                        Surface(
                            onClick = { selectedStaffForDevir.value = staff },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            color = Color.White
                        ) {
                            Text(
                                text = staff.adSoyad,
                                modifier = Modifier.padding(16.dp),
                                fontSize = 15.sp,
                                color = Color(0xFF1E293B)
                            )
                        }
                    }
                }
            }
        }
    }

    // Nobet Devir Sheet Popup
    selectedStaffForDevir.value?.let { staff ->
        val devirSheetState = rememberModalBottomSheetState()
        // Second sheet stacked above the handover picker; dismissing it clears only
        // selectedStaffForDevir.
        ModalBottomSheet(
            onDismissRequest = { selectedStaffForDevir.value = null },
            sheetState = devirSheetState
        ) {
            // Passes the signed-in user's codes and id from the session next to the chosen
            // person's code and id; all are positional, so their order must match
            // NobetDevirGorunumu's parameters.
            NobetDevirGorunumu(
                staff.adSoyad,
                session.servisNysKodu,
                session.personelNysKodu,
                session.personelId,
                staff.personelNysKodu,
                staff.personelId,
                devirSheetState,
                { selectedStaffForDevir.value = null }
            )
        }
    }
}

/**
 * Starts the swap picker's load in the caller's scope and returns at once; the loader gets the
 * three MutableState objects it writes to.
 */
private fun fetchServisPersonelleri(
    coroutineScope: CoroutineScope,
    session: UserSession,
    isLoading: MutableState<Boolean>,
    staffList: MutableState<List<ServisPersonelItem>>,
    errorMessage: MutableState<String?>
) {
    coroutineScope.launch {
        // Moves the loader off the main thread so the request does not block composition.
        withContext(Dispatchers.IO) {
            // A new OkHttpClient is built on every call, so each opening of the picker uses its
            // own client.
            loadServisPersonelleri(OkHttpClient(), session, isLoading, staffList, errorMessage)
        }
    }
}

/**
 * Same pattern as fetchServisPersonelleri, but calls loadDevirServisPersonelleri without passing a
 * client.
 */
private fun fetchDevirServisPersonelleri(
    coroutineScope: CoroutineScope,
    session: UserSession,
    isLoading: MutableState<Boolean>,
    staffList: MutableState<List<ServisPersonelItem>>,
    errorMessage: MutableState<String?>
) {
    coroutineScope.launch {
        // Runs the loader on the IO dispatcher, as the swap variant does.
        withContext(Dispatchers.IO) {
            loadDevirServisPersonelleri(session, isLoading, staffList, errorMessage)
        }
    }
}
