/*
 * Home card listing who works with the user on a chosen day, with arrows that step that day back
 * or forward from today. The day offset gunFarki becomes a yyyy-MM-dd string. When that string or
 * the personnel id changes, the effect calls fetchCoworkers on IO, handing it the client and the
 * two shared states it fills: the coworker list and a status message. The card then shows a
 * spinner while loading, the message if it is non-empty, and otherwise one row per coworker.
 */
package com.talvavio.nys.Home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvavio.nys.Auth.UserSession
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

// Who works with the person on a day; the arrows move the day back and forth from today.
@Composable
fun CoworkersCard(session: UserSession) {
    // Remembered so that every day's fetch reuses one client.
    val client = remember { OkHttpClient() }
    // Offset in days from today: negative values are past days, and 0 is today.
    var gunFarki by remember { mutableIntStateOf(0) }
    val arkadaslarListesi = remember { mutableStateOf<List<CoworkerDetail>>(emptyList()) }
    val durumMesaji = remember { mutableStateOf("") }
    var yukleniyor by remember { mutableStateOf(true) }

    // Recomputed from the current clock on each recomposition. Calendar rolls across months, so an
    // offset of -1 on the first of a month gives the last day of the previous month.
    val gun = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, gunFarki) }.time
    // Locale.US keeps the request date in ASCII digits whatever the device locale. This string is
    // also the effect key, so only a real change of day restarts the fetch.
    val apiDateString = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(gun)

    // A new day cancels the previous fetch before it writes its result; the states are written on
    // the main thread, only the request runs on IO.
    LaunchedEffect(apiDateString, session.personelId) {
        withContext(Dispatchers.Main.immediate) {
            // Set before every fetch so the previous day's list or message is hidden while the new
            // one loads.
            yukleniyor = true
            withContext(Dispatchers.IO) {
                fetchCoworkers(session, apiDateString, client, arkadaslarListesi, durumMesaji)
            }
            // Skipped if a newer day cancels the effect, but that newer run sets the flag to true
            // itself.
            yukleniyor = false
        }
    }

    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(Color.White.copy(alpha = 0.5f))
            .border(0.5.dp, Color.White.copy(alpha = 0.3f), RoundedCornerShape(20.dp))
            .padding(16.dp)
            .fillMaxWidth()
    ) {
        Text("Kimlerle Çalışıyorum", fontSize = 18.sp, fontWeight = FontWeight.Bold)

        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Changing the offset changes apiDateString and so restarts the effect; the forward
            // arrow works the same way.
            IconButton(onClick = { gunFarki-- }) { previousDayIcon() }
            Text(
                text = if (gunFarki == 0) "Bugün" else SimpleDateFormat("d MMMM EEEE", Locale("tr", "TR")).format(gun),
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
            IconButton(onClick = { gunFarki++ }) { nextDayIcon() }
        }

        when {
            yukleniyor -> CircularProgressIndicator(
                modifier = Modifier.size(20.dp).align(Alignment.CenterHorizontally),
                strokeWidth = 2.dp
            )
            // A non-empty message takes priority over the list, so the list shows only while
            // durumMesaji is empty.
            durumMesaji.value.isNotEmpty() -> Text(durumMesaji.value, color = Color.Gray, fontSize = 13.sp)
            else -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                arkadaslarListesi.value.forEach { arkadas ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color.Gray.copy(alpha = 0.08f), RoundedCornerShape(10.dp))
                            .padding(10.dp)
                    ) {
                        Text(arkadas.adSoyad, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Text("${arkadas.rol} · ${arkadas.saatAraligi}", color = Color.Gray, fontSize = 12.sp)
                        // When the detail message is empty, neither the spacer nor the extra line
                        // is drawn.
                        if (arkadas.detayMesaj.isNotEmpty()) {
                            Spacer(Modifier.height(2.dp))
                            Text(arkadas.detayMesaj, color = Color.Gray, fontSize = 11.sp)
                        }
                    }
                }
            }
        }
    }
}
