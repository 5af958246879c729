/*
 * Shows a service's monthly duty schedule: month navigation, schedule code and status, zoom and
 * PDF controls, a staff-by-day table and the month's holiday names. Changing the month or year
 * restarts the load effect, which calls cizelgeyiGetir and lets applyScheduleResults write into
 * the same state holders the table reads. ayinGunleri rebuilds the day columns on every
 * recomposition, and CizelgeTablosu matches duties to cells by person id and date text.
 */
package com.talvavio.nys.Schedule

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvavio.nys.Auth.UserSession
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

// The service's monthly schedule: staff rows x day columns, each person's hour summary.
@Composable
fun ScheduleView(session: UserSession) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val client = remember { OkHttpClient() }
    val bugun = remember { Calendar.getInstance() }

    // Calendar months are 0-based, so +1 stores months as 1-12, the range getMonthName and
    // ayinGunleri expect.
    val currentMonth = remember { mutableStateOf(bugun.get(Calendar.MONTH) + 1) }
    val currentYear = remember { mutableStateOf(bugun.get(Calendar.YEAR)) }
    val cizelgeKodu = remember { mutableStateOf("") }
    val cizelgeDurumu = remember { mutableStateOf("") }
    val tarihEtiket = remember { mutableStateOf("") }
    val staffList = remember { mutableStateOf<List<PersonelModel>>(emptyList()) }
    val nobetlerListesi = remember { mutableStateOf<List<NobetModel>>(emptyList()) }
    val ozetlerListesi = remember { mutableStateOf<List<OzetModel>>(emptyList()) }
    val resmiTatillerListesi = remember { mutableStateOf<List<String>>(emptyList()) }
    val tatilIsimleriMap = remember { mutableStateOf<Map<String, String>>(emptyMap()) }

    var yukleniyor by remember { mutableStateOf(true) }
    var hataMesaji by remember { mutableStateOf<String?>(null) }
    // Scale factor for every table size, kept between 0.6 and 1.6 by the zoom buttons.
    var zoom by remember { mutableFloatStateOf(1f) }
    // Controls the landscape hint card; nothing sets it back to true once it is false.
    var yatayTeklifi by remember { mutableStateOf(true) }
    var pdfIndiriliyor by remember { mutableStateOf(false) }

    // Already in landscape there is nothing to offer.
    val orientation = LocalConfiguration.current.orientation
    // Keyed on orientation, so it reruns on every rotation; turning to landscape hides the hint,
    // and turning back does not bring it back.
    DisposableEffect(orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) yatayTeklifi = false
        OnDisposeResult()
    }

    // The whole load stays on the main thread; only the request itself runs on IO.
    LaunchedEffect(session.servisNysKodu, currentYear.value, currentMonth.value) {
        withContext(Dispatchers.Main.immediate) {
            yukleniyor = true
            // Clears an earlier month's error before the new request, so a stale message does not
            // stay over fresh data.
            hataMesaji = null
            cizelgeyiGetir(
                client, session.servisNysKodu, currentYear.value, currentMonth.value,
                onSuccess = { cizelge, personel, nobetler, ozetler, tatiller, tatilMap ->
                    applyScheduleResults(
                        cizelge, personel, nobetler, ozetler, tatiller, tatilMap,
                        cizelgeKodu, cizelgeDurumu, tarihEtiket, currentMonth, currentYear,
                        staffList, nobetlerListesi, ozetlerListesi, resmiTatillerListesi, tatilIsimleriMap
                    )
                },
                onError = { hataMesaji = it }
            )
            // Runs only after a callback has finished, because cizelgeyiGetir returns after it; if
            // the keys change mid-load, the effect is cancelled and the new run sets the flag true
            // again.
            yukleniyor = false
        }
    }

    // Recomputed on each recomposition; holiday dates left over from the previous month cannot
    // mark wrong days, since matching uses full texts such as 2024-05-01.
    val gunler = ayinGunleri(currentYear.value, currentMonth.value, resmiTatillerListesi.value, tatilIsimleriMap.value)

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // On the hint card, the first button asks the activity for landscape and both buttons hide
        // the card; the cast skips the request when the context is not an Activity.
        if (yatayTeklifi) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White.copy(alpha = 0.7f), RoundedCornerShape(14.dp))
                    .padding(12.dp)
            ) {
                Text("Çizelgeyi daha rahat görmek için ekranı yataya çevirebilirsiniz.", fontSize = 13.sp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Button(
                        onClick = {
                            (context as? Activity)?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            yatayTeklifi = false
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1C1C1E)),
                        content = landscapeButtonContent
                    )
                    TextButton(onClick = { yatayTeklifi = false }, content = skipLabel)
                }
            }
        }

        // Month bar: previous / label / next
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Going back from January wraps to December of the previous year, e.g. 1/2025 becomes
            // 12/2024; either change restarts the load effect.
            IconButton(onClick = {
                if (currentMonth.value == 1) { currentMonth.value = 12; currentYear.value -= 1 } else currentMonth.value -= 1
            }) { previousMonthIcon() }
            Text(
                text = tarihEtiket.value.ifEmpty { "${getMonthName(currentMonth.value)} ${currentYear.value}" },
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
            // December wraps to January of the next year, e.g. 12/2024 becomes 1/2025.
            IconButton(onClick = {
                if (currentMonth.value == 12) { currentMonth.value = 1; currentYear.value += 1 } else currentMonth.value += 1
            }) { nextMonthIcon() }
        }

        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(cizelgeKodu.value, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.width(6.dp))
            // The status pill stays hidden while the status text is empty, as it is before any
            // result is applied.
            if (cizelgeDurumu.value.isNotEmpty()) {
                Text(
                    cizelgeDurumu.value,
                    modifier = Modifier
                        .background(Color(0xFF007AFF).copy(alpha = 0.12f), RoundedCornerShape(6.dp))
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    color = Color(0xFF007AFF),
                    fontSize = 11.sp
                )
            }
            if (yukleniyor) {
                Spacer(Modifier.width(8.dp))
                CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp)
            }
        }

        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Steps of 0.2 with a floor of 0.6: from 1.0, two taps reach 0.6 and a third leaves it
            // there.
            IconButton(onClick = { zoom = (zoom - 0.2f).coerceAtLeast(0.6f) }) { zoomOutIcon() }
            // Ceiling of 1.6, reached from 1.0 after three taps.
            IconButton(onClick = { zoom = (zoom + 0.2f).coerceAtMost(1.6f) }) { zoomInIcon() }
            Spacer(Modifier.weight(1f))
            // The busy flag is set before launching, so a second tap returns early; the flag
            // resets once cizelgePdfIndir returns, with a file or null.
            Button(
                onClick = {
                    if (pdfIndiriliyor) return@Button
                    pdfIndiriliyor = true
                    scope.launch(Dispatchers.Main) {
                        // Month and year are read at tap time, so the PDF matches the month on
                        // screen then; the switch to IO happens inside cizelgePdfIndir.
                        val dosya = cizelgePdfIndir(context, client, session.servisNysKodu, currentYear.value, currentMonth.value)
                        pdfIndiriliyor = false
                        // Only the file name is shown, not the folder it was written to.
                        val mesaj = if (dosya != null) "PDF indirildi: ${dosya.name}" else "PDF indirilemedi."
                        Toast.makeText(context, mesaj, Toast.LENGTH_LONG).show()
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF3B30)),
                content = pdfDownloadButtonContent
            )
        }

        // The error text sits above the table, which keeps showing whatever data the last
        // successful load applied.
        hataMesaji?.let { Text(it, color = Color(0xFFFF3B30), fontSize = 12.sp) }

        CizelgeTablosu(gunler, staffList.value, nobetlerListesi.value, ozetlerListesi.value, zoom)

        // Lists holidays under the table in day order; a holiday date with no entry in the name
        // map shows the generic label.
        gunler.filter { it.isResmiTatil }.forEach {
            Text("${it.dayNum} ${getMonthName(currentMonth.value)}: ${it.tatilAdi ?: "Resmi tatil"}", color = Color(0xFFFF3B30), fontSize = 12.sp)
        }
    }
}

// Staff names stay fixed at the left; the day columns and the hour summary scroll sideways.
@Composable
private fun CizelgeTablosu(
    gunler: List<DayInfo>,
    personeller: List<PersonelModel>,
    nobetler: List<NobetModel>,
    ozetler: List<OzetModel>,
    zoom: Float
) {
    // All sizes scale linearly with zoom: at 1.0 a day cell is 34 dp wide and a row 44 dp high,
    // and at 0.6 they shrink to about 20.4 and 26.4 dp.
    val hucre = (34 * zoom).dp
    val satir = (44 * zoom).dp
    val baslik = (46 * zoom).dp
    val yazi = (10 * zoom).sp
    // Keyed by person id and date text, so each cell needs one map lookup; if two duties share
    // both, the later one wins.
    val nobetMap = nobetler.associateBy { it.personelId to it.tarih }
    // One summary per person id; a person with none gets a dash in all four columns.
    val ozetMap = ozetler.associateBy { it.personelId }
    // The order must match the four summary values listed per row below, so index 3 is the
    // difference column.
    val ozetBasliklari = listOf("Gereken", "Rapor/İzin", "Çalışılan", "Fark")

    Row(modifier = Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(10.dp)).padding(4.dp)) {
        // The name column sits outside the horizontal scroll; its header and rows use the same
        // baslik and satir heights as the scrolling part, which keeps each name level with its
        // cells.
        Column(modifier = Modifier.width((110 * zoom).dp)) {
            Box(Modifier.height(baslik), contentAlignment = Alignment.CenterStart) {
                Text("Personel", fontSize = yazi, fontWeight = FontWeight.Bold)
            }
            personeller.forEach { p ->
                Column(Modifier.height(satir), verticalArrangement = Arrangement.Center) {
                    Text(p.personelAdSoyad, fontSize = yazi, fontWeight = FontWeight.SemiBold, maxLines = 1)
                    // The title line appears only when the person has one, at 80 percent of the
                    // base font size.
                    p.personelUnvan?.let { Text(it, fontSize = yazi * 0.8f, color = Color.Gray, maxLines = 1) }
                }
            }
        }
        Column(modifier = Modifier.horizontalScroll(rememberScrollState())) {
            Row {
                gunler.forEach { g ->
                    Column(
                        modifier = Modifier.width(hucre).height(baslik).background(gunRengi(g)).border(0.25.dp, Color(0xFFE5E5EA)),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        Text(g.dayNum.toString(), fontSize = yazi, fontWeight = FontWeight.Bold)
                        Text(g.dayName, fontSize = yazi * 0.8f, color = if (g.isResmiTatil) Color(0xFFFF3B30) else Color.Gray)
                    }
                }
                // Summary columns are 1.8 cells wide, about 61 dp each at zoom 1.0.
                ozetBasliklari.forEach {
                    Box(Modifier.width(hucre * 1.8f).height(baslik), contentAlignment = Alignment.Center) {
                        Text(it, fontSize = yazi * 0.8f, fontWeight = FontWeight.Bold)
                    }
                }
            }
            personeller.forEach { p ->
                Row {
                    gunler.forEach { g ->
                        val nobet = nobetMap[p.id to g.fullDateStr]
                        Box(
                            modifier = Modifier.width(hucre).height(satir).background(gunRengi(g)).border(0.25.dp, Color(0xFFE5E5EA)),
                            contentAlignment = Alignment.Center
                        ) {
                            // Days with no duty for this person stay empty but keep the day's
                            // background.
                            if (nobet != null) {
                                Text(nobet.vardiyaEtiket, fontSize = yazi * 0.8f, color = vardiyaRengi(nobet.vardiyaTipi), fontWeight = FontWeight.Bold, maxLines = 1)
                            }
                        }
                    }
                    val ozet = ozetMap[p.id]
                    // Index 3 is the hour difference: positive values get a plus sign (5 becomes
                    // "+5"), negative ones turn red, and a missing value shows "-".
                    listOf(ozet?.calismasiGereken, ozet?.raporIzinSaatleri, ozet?.calisilan, ozet?.mesaiFarki).forEachIndexed { i, deger ->
                        Box(Modifier.width(hucre * 1.8f).height(satir), contentAlignment = Alignment.Center) {
                            Text(
                                text = deger?.let { if (i == 3 && it > 0) "+$it" else it.toString() } ?: "-",
                                fontSize = yazi,
                                color = if (i == 3 && (deger ?: 0) < 0) Color(0xFFFF3B30) else Color(0xFF1C1C1E)
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The holiday tint wins over the weekend grey, so a holiday on a Saturday is drawn as a holiday.
 */
private fun gunRengi(g: DayInfo): Color = when {
    g.isResmiTatil -> Color(0xFFFF3B30).copy(alpha = 0.12f)
    g.isWeekend -> Color(0xFFF1F2F4)
    else -> Color.Transparent
}

/**
 * Shift types other than the three known ones get the default dark colour.
 */
private fun vardiyaRengi(tip: String): Color = when (tip) {
    "gunduz" -> Color(0xFF007AFF)
    "gece" -> Color(0xFF5856D6)
    "izin" -> Color(0xFF34C759)
    else -> Color(0xFF1C1C1E)
}

// The month's days with Turkish short weekday names; holidays carry their names from the server.
private fun ayinGunleri(yil: Int, ay: Int, tatiller: List<String>, tatilIsimleri: Map<String, String>): List<DayInfo> {
    // clear() drops the current time fields and set takes a 0-based month, so ay 2 of 2024 starts
    // at 1 February 2024.
    val takvim = Calendar.getInstance().apply { clear(); set(yil, ay - 1, 1) }
    val gunAdi = SimpleDateFormat("EEE", Locale("tr", "TR"))
    // getActualMaximum gives the month's real length, e.g. 29 days for February 2024 and 28 for
    // 2023.
    return (1..takvim.getActualMaximum(Calendar.DAY_OF_MONTH)).map { gun ->
        takvim.set(Calendar.DAY_OF_MONTH, gun)
        // This text is the join key: it must match the server's tarih values for duties and
        // holidays, e.g. 2024-02-05.
        val tarih = "%04d-%02d-%02d".format(yil, ay, gun)
        val haftaGunu = takvim.get(Calendar.DAY_OF_WEEK)
        DayInfo(
            dayName = gunAdi.format(takvim.time),
            dayNum = gun,
            fullDateStr = tarih,
            isWeekend = haftaGunu == Calendar.SATURDAY || haftaGunu == Calendar.SUNDAY,
            isResmiTatil = tarih in tatiller,
            tatilAdi = tatilIsimleri[tarih]
        )
    }
}
