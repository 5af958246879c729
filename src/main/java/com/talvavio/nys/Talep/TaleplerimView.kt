/*
 * Shows the signed-in user's requests as a list of cards and lets the user delete one after
 * confirming. On first composition it loads the list through talepleriGetirIo on the IO
 * dispatcher, then shows exactly one of four states: loading, error, empty or the list. Each card
 * gets the selected-id and dialog MutableStates and writes to them, and the confirmation dialog
 * reads them to call talepSilIo. These MutableStates are the only link between the list, the
 * cards, the dialog and the background work. The helper functions turn a request's type, status
 * code and JSON date list into titles, badges and short texts.
 */
package com.talvavio.nys.Talep

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

import org.json.JSONArray

@Composable
fun TaleplerimView(session: UserSession) {
    // Each state is kept as a MutableState object as well as a delegate, because the object itself
    // is passed to the background functions and to TalepKartiView, which write to it. isLoading
    // starts true, so the first frame shows the spinner instead of the empty message.
    val talepListesiState = remember { mutableStateOf<List<TalepModel>>(emptyList()) }
    val talepListesi by talepListesiState
    val isLoadingState = remember { mutableStateOf(true) }
    val isLoading by isLoadingState
    val errorMessageState = remember { mutableStateOf<String?>(null) }
    val errorMessage by errorMessageState
    val showDeleteAlertState = remember { mutableStateOf(false) }
    var showDeleteAlert by showDeleteAlertState
    val selectedTalepIdState = remember { mutableStateOf<Int?>(null) }
    val selectedTalepId by selectedTalepIdState

    val coroutineScope = rememberCoroutineScope()
    // The client is remembered, so recompositions reuse one OkHttpClient for both loading and
    // deleting.
    val client = remember { OkHttpClient() }

    // İlk açılışta verileri çek
    LaunchedEffect(Unit) {
        // The Unit key makes this run once each time the screen enters composition. The work runs
        // in the remembered coroutineScope, not in the effect's own scope.
        talepleriGetir(coroutineScope, client, session, isLoadingState, talepListesiState, errorMessageState)
    }

    Surface(modifier = Modifier.fillMaxSize(), color = Color(0xFFF1F5F9)) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Branch order sets priority. While isLoading is true the spinner shows even if an
            // error is already set, and an error hides the empty-list message.
            when {
                isLoading -> {
                    ProgressViewCompat("Talepleriniz yükleniyor...")
                }
                errorMessage != null -> {
                    // The !! is needed because a delegated property cannot be smart-cast after the
                    // null check.
                    Text(text = errorMessage!!, color = Color.Red, fontSize = 14.sp)
                }
                talepListesi.isEmpty() -> {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Description,
                            contentDescription = null,
                            modifier = Modifier.size(40.dp),
                            tint = Color.Gray
                        )
                        Text(
                            text = "Henüz oluşturduğunuz bir talep bulunmuyor.",
                            color = Color.Gray,
                            fontSize = 14.sp
                        )
                    }
                }
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        items(talepListesi) { talep ->
                            // The card's delete button fills selectedTalepId and opens the
                            // confirmation below.
                            TalepKartiView(
                                talep = talep,
                                selectedTalepId = selectedTalepIdState,
                                showDeleteAlert = showDeleteAlertState
                            )
                        }
                    }
                }
            }
        }
    }

    // --- ALERT DIALOG (SİLME ONAY EKRANI) ---
    if (showDeleteAlert) {
        AlertDialog(
            onDismissRequest = { showDeleteAlert = false },
            confirmButton = {
                TextButton(onClick = {
                    selectedTalepId?.let { id ->
                        talepSil(coroutineScope, client, session, talepListesiState, id)
                    }
                    showDeleteAlert = false
                }) {
                    Text("Sil", color = Color.Red)
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteAlert = false }) {
                    Text("İptal")
                }
            },
            title = { Text("Talebi Sil") },
            text = { Text("Bu talebi silmek istediğinize emin misiniz? Bu işlem geri alınamaz.") }
        )
    }
}

// --- İŞ MANTIĞI FONKSİYONLARI ---

private fun talepleriGetir(
    coroutineScope: CoroutineScope,
    client: OkHttpClient,
    session: UserSession,
    isLoading: MutableState<Boolean>,
    talepListesi: MutableState<List<TalepModel>>,
    errorMessage: MutableState<String?>
) {
    // All of talepleriGetirIo runs on Dispatchers.IO, including its writes to the three states.
    coroutineScope.launch {
        withContext(Dispatchers.IO) {
            talepleriGetirIo(client, session, isLoading, talepListesi, errorMessage)
        }
    }
}

/**
 * Only the list state is handed over, so a delete never shows the spinner or sets the error text.
 */
private fun talepSil(
    coroutineScope: CoroutineScope,
    client: OkHttpClient,
    session: UserSession,
    talepListesi: MutableState<List<TalepModel>>,
    id: Int
) {
    coroutineScope.launch {
        withContext(Dispatchers.IO) {
            talepSilIo(client, id, session, talepListesi)
        }
    }
}

// --- YARDIMCI VE GÖRÜNÜM FONKSİYONLARI ---

fun formattedIzinTarihleri(jsonString: String): String {
    // Any exception, such as invalid JSON, a non-string element or a date that cannot be parsed,
    // returns the raw input unchanged.
    return try {
        val jsonArray = JSONArray(jsonString)
        val dates = mutableListOf<String>()
        for (i in 0 until jsonArray.length()) {
            dates.add(jsonArray.getString(i))
        }

        // The Turkish locale gives Turkish month names from the "MMMM" pattern.
        val inputFormatter = SimpleDateFormat("yyyy-MM-dd", Locale("tr", "TR"))
        val monthFormatter = SimpleDateFormat("MMMM", Locale("tr", "TR"))
        val dayFormatter = SimpleDateFormat("d", Locale("tr", "TR"))

        // ayIsmi is overwritten for each date, so the output uses the month of the last parsed
        // date, and days from all dates are merged under it. For example, days 5 and 2 of March
        // give "Mart[2, 5]".
        var ayIsmi = ""
        val gunler = mutableListOf<Int>()

        for (dateStr in dates) {
            val date: Date? = inputFormatter.parse(dateStr)
            date?.let {
                // Ayın ismini al ve baş harfini büyük yap
                ayIsmi = monthFormatter.format(it).replaceFirstChar { char ->
                    char.uppercase(Locale("tr", "TR"))
                }
                // Günü sayısal olarak al
                dayFormatter.format(it).toIntOrNull()?.let { day ->
                    gunler.add(day)
                }
            }
        }

        // The days are sorted in ascending order, and duplicates are kept.
        gunler.sort()

        // An empty array leaves both collections empty, so the original string is returned.
        if (ayIsmi.isNotEmpty() && gunler.isNotEmpty()) {
            "$ayIsmi[${gunler.joinToString(", ")}]"
        } else {
            jsonString
        }
    } catch (e: Exception) {
        jsonString
    }
}

/**
 * A null or unrecognised type falls through to the swap title.
 */
fun baslikGetir(veriTuru: String?): String {
    return when (veriTuru) {
        "bosluk" -> "Boşluk Talebi"
        "izin" -> "İzin Talebi"
        "devir" -> "Nöbet Devir Talebi"
        else -> "Nöbet Değişim Talebi"
    }
}

@Composable
fun DurumBadge(durum: Int, veriTuru: String?) {
    // There are two status scales. Leave (izin) and gap (bosluk) requests use 1 for approved, 0
    // for pending and anything else for rejected. Other types use 2 for approved, 1 for approved
    // by the staff member and waiting for the manager, -1 or -2 for rejected, and any other value
    // for waiting on the staff member. For example, durum 1 is green "Onaylandı" for izin but blue
    // "Sorumlu Onayı Bekliyor" for devir.
    val (text, color) = if (veriTuru == "izin" || veriTuru == "bosluk") {
        when (durum) {
            1 -> Pair("Onaylandı", Color(0xFF16A34A))
            0 -> Pair("Sorumlu Onayı Bekliyor", Color.Blue)
            else -> Pair("Reddedildi", Color.Red)
        }
    } else {
        when (durum) {
            2 -> Pair("Onaylandı", Color(0xFF16A34A))
            1 -> Pair("Sorumlu Onayı Bekliyor", Color.Blue)
            -1, -2 -> Pair("Reddedildi", Color.Red)
            else -> Pair("Personel Onayı Bekliyor", Color(0xFFF59E0B))
        }
    }

    // The background uses the text colour at 15% alpha, so each status gets a light tint of its
    // own hue.
    Surface(
        shape = RoundedCornerShape(6.dp),
        color = color.copy(alpha = 0.15f)
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = color,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * This uses the same two scales as DurumBadge but returns null where no text is defined. For
 * example, izin with -2 gets a "Reddedildi" badge but no explanation, and a swap with 0 gets none
 * either.
 */
fun durumAciklamasi(durum: Int, veriTuru: String?): String? {
    return if (veriTuru == "izin" || veriTuru == "bosluk") {
        when (durum) {
            0 -> "• Sorumlu onayı bekleniyor."
            1 -> "• Sorumlu tarafından onaylandı."
            -1 -> "• Sorumlu tarafından reddedildi."
            else -> null
        }
    } else {
        when (durum) {
            1 -> "• Personel Onayladı, sorumlu onayı bekliyor."
            2 -> "• Hem personel hem de sorumlu tarafından onaylandı."
            -1, -2 -> "• Reddedildi."
            else -> null
        }
    }
}

/**
 * A small grey spinner with a label, used here as the full-screen loading state.
 */
@Composable
fun ProgressViewCompat(text: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = Color.Gray
        )
        Text(text = text, color = Color.Gray, fontSize = 14.sp)
    }
}
