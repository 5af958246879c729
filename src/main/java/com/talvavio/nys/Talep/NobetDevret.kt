/*
 * Shows a bottom-sheet panel that lists the user's service colleagues and lets them pick one to
 * hand a shift over to. A one-time effect loads the colleague list over HTTP on the IO dispatcher
 * and fills three state holders (list, loading flag, error text), which choose what the content
 * area shows. Tapping a name stores that person, which opens a second modal sheet with
 * NobetDevirGorunumu. Its completion callback clears the selection, hides the outer sheet and then
 * calls onClose.
 */
package com.talvavio.nys.Talep

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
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
import com.talvavio.nys.Team.NobetDevirGorunumu

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONArray

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NobetDevretView(
    session: UserSession,
    sheetState: SheetState,
    onClose: () -> Unit
) {
    // These three states are written only by fetchServisPersonelleri and read by the when block
    // below; isLoading starts true so the spinner shows before the first request ends.
    var staffList by remember { mutableStateOf<List<ServisPersonelItem>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Devir onayı alınacak personel (null → henüz seçilmedi, non-null → modal açık)
    var selectedStaffForDevir by remember { mutableStateOf<ServisPersonelItem?>(null) }

    // The scope is tied to this composition, so a fetch or hide still running is cancelled when
    // the panel leaves the tree.
    val scope = rememberCoroutineScope()
    // Kept in remember so recompositions reuse one client instead of building a new one each time.
    val client = remember { OkHttpClient() }

    // Aynı servisteki personelleri arka planda (IO) çeker
    fun fetchServisPersonelleri() {
        scope.launch {
            // The call to execute() blocks, so the whole request and parse runs off the main
            // thread.
            withContext(Dispatchers.IO) {
                try {
                    val request = Request.Builder()
                        .url("https://nys.example/api/servis/${session.servisNysKodu}/personeller")
                        .build()
                    // use closes the response on every path; the body is read before the status
                    // check and is only parsed on success.
                    client.newCall(request).execute().use { response ->
                        val body = response.body?.string().orEmpty()
                        if (!response.isSuccessful) {
                            // A non-success status gives a fixed message and leaves staffList as
                            // it was, empty on first load.
                            errorMessage = "Servis personelleri alınamadı."
                        } else {
                            val array = JSONArray(body)
                            // Each array index becomes one item, so an empty array "[]" yields an
                            // empty list and the "no other staff" text.
                            staffList = (0 until array.length()).map { i ->
                                val obj = array.getJSONObject(i)
                                // optInt gives 0 and optString gives "" for missing keys, so a
                                // partial record still becomes an item instead of failing the
                                // whole list.
                                ServisPersonelItem(
                                    id = obj.optInt("id"),
                                    servisKodu = obj.optString("servisKodu"),
                                    adSoyad = obj.optString("adSoyad"),
                                    personelNysKodu = obj.optString("personelNysKodu"),
                                    personelId = obj.optInt("personelId")
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    // If the exception has no message, errorMessage stays null and the view falls
                    // through to the empty-list or list branch.
                    errorMessage = e.message
                } finally {
                    // Runs after success, HTTP error or exception alike, so the spinner never
                    // stays up after the request ends.
                    isLoading = false
                }
            }
        }
    }

    // Servis personellerini bir kez yükle
    LaunchedEffect(Unit) {
        // Keyed on Unit, so it runs once each time the panel enters composition, not on
        // recomposition.
        fetchServisPersonelleri()
    }

    // The column takes 90% of the height it is given, leaving part of the screen above the sheet
    // uncovered.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.9f)
            .background(Color(0xFFF1F5F9)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Başlık çubuğu
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFFF1F5F9))
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            TextButton(onClick = {
                scope.launch {
                    // hide() suspends until the sheet animation ends, so onClose only runs once
                    // the sheet is off screen.
                    sheetState.hide()
                    onClose()
                }
            }) {
                Text(text = "Kapat", fontSize = 14.sp, fontWeight = FontWeight.Bold, color = Color.Black)
            }
            Text(
                text = "Kime Nöbet Devretmek İstiyorsun?",
                color = Color(0xFF1E293B),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
            // A fixed third child, so SpaceBetween places the title between the close button and
            // this gap.
            Spacer(modifier = Modifier.width(36.dp))
        }

        HorizontalDivider(color = Color(0xFFE2E8F0))

        // İçerik alanı
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Branch order matters: loading wins over error, and error wins over an empty list.
            when {
                isLoading -> {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        CircularProgressIndicator(color = Color.Gray)
                        Text("Servis personelleri yükleniyor...", color = Color.Gray, fontSize = 14.sp)
                    }
                }
                errorMessage != null -> {
                    // The non-null check in the branch condition makes the !! safe within this
                    // composition pass.
                    Text(
                        text = errorMessage!!,
                        modifier = Modifier.padding(16.dp),
                        color = Color.Red,
                        fontSize = 14.sp
                    )
                }
                staffList.isEmpty() -> {
                    Text(
                        text = "Aynı serviste kayıtlı başka personel bulunamadı.",
                        modifier = Modifier.padding(16.dp),
                        color = Color.Gray,
                        fontSize = 14.sp
                    )
                }
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // clickable comes before padding, so the padded 12dp area around the name
                        // also takes taps.
                        items(staffList) { person ->
                            Text(
                                text = person.adSoyad,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { selectedStaffForDevir = person }
                                    .padding(12.dp)
                            )
                        }
                    }
                }
            }
        }
    }

    // Seçili personel için devir onay modal'ı
    selectedStaffForDevir?.let { staff ->
        // Devir modal'ı için ayrı bir sheet state
        val devirSheetState = rememberModalBottomSheetState()
        // Dismissing this inner sheet only clears the selection; the outer list stays open.
        ModalBottomSheet(
            onDismissRequest = { selectedStaffForDevir = null },
            sheetState = devirSheetState
        ) {
            // Arguments are positional: the chosen person's name, the session's service code, the
            // current user's code and id, then the chosen person's code and id, this inner sheet
            // state, and a completion callback.
            NobetDevirGorunumu(
                staff.adSoyad,
                session.servisNysKodu,
                session.personelNysKodu,
                session.personelId,
                staff.personelNysKodu,
                staff.personelId,
                devirSheetState,
                {
                    // Clearing the selection first removes the inner sheet; the outer sheet is
                    // then hidden and the caller told to close.
                    selectedStaffForDevir = null
                    scope.launch {
                        sheetState.hide()
                        onClose()
                    }
                }
            )
        }
    }
}
