/*
 * Shows a card with the current month's shift list for one staff member, fetched from a server and
 * drawn one row per day. MonthlyScheduleCard starts verileriGetir whenever targetStaffId changes.
 * That function posts the session codes on the IO dispatcher, parses the JSON reply into
 * NobetVerisi rows, and hands back either the list or an error text on the main thread through a
 * callback. The callback writes the card's state and scrolls to today's row. ScheduleRow draws
 * each row, using the date helpers and renkBul to turn raw strings into a day number, a Turkish
 * weekday name and a badge color.
 */
package com.talvavio.nys.Home

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloseFullscreen
import androidx.compose.material.icons.filled.OpenInFull
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvavio.nys.Auth.UserSession

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds its own list, error and size-toggle state. The session is read only when the effect
 * starts, so a new session with the same targetStaffId does not reload the data.
 */
@Composable
fun MonthlyScheduleCard(
    session: UserSession,
    targetStaffId: Int? = null
) {
    var nobetListesi by remember { mutableStateOf<List<NobetVerisi>>(emptyList()) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var isFullScreen by remember { mutableStateOf(false) } // Kart büyütme state'i
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    // Remembered so that every recomposition reuses one client instead of building a new one.
    val client = remember { OkHttpClient() }

    // Keyed on targetStaffId only, so switching the staff member restarts the load.
    LaunchedEffect(targetStaffId) {
        verileriGetir(session, targetStaffId, client) { liste, hata ->
            nobetListesi = liste
            errorMsg = hata
            // Scrolls only on success. indexOfFirst picks the first row whose tarih equals today's
            // yyyy-MM-dd text and returns -1 when no row matches, so in that case the list does
            // not move.
            if (hata == null && liste.isNotEmpty()) {
                val bugun = bugunkuTarihiGetir()
                val index = liste.indexOfFirst { it.tarih == bugun }
                if (index >= 0) {
                    // The callback is a plain lambda, so the suspending scroll needs its own
                    // coroutine from the composition scope.
                    coroutineScope.launch {
                        listState.animateScrollToItem(index)
                    }
                }
            }
        }
    }

    // Modifier order matters here. Shadow comes before clip so it is drawn outside the rounded
    // shape, and clip comes before background so the fill takes the rounded corners.
    // animateContentSize sits before the inner padding, so toggling the size animates over 250 ms.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .shadow(elevation = 6.dp, shape = RoundedCornerShape(20.dp), clip = false, ambientColor = Color.Black.copy(alpha = 0.05f), spotColor = Color.Black.copy(alpha = 0.05f))
            .clip(RoundedCornerShape(20.dp))
            .background(Color.White.copy(alpha = 0.94f))
            .border(0.5.dp, Color(0xFFE8E8ED), RoundedCornerShape(20.dp))
            .animateContentSize(animationSpec = tween(250))
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Başlık Bölümü
        Row(
            modifier = Modifier.fillMaxWidth().height(38.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Nöbet Çizelgesi - ${ayIsmi()}",
                color = Color(0xFF1C1C1E),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
            Spacer(Modifier.weight(1f))
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(Color(0xFFF0F0F2))
                    .clickable { isFullScreen = !isFullScreen },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = if (isFullScreen) Icons.Default.CloseFullscreen else Icons.Default.OpenInFull,
                    contentDescription = "Büyüt / Küçült",
                    modifier = Modifier.size(15.dp),
                    tint = Color(0xFF2C2C2E)
                )
            }
        }

        Spacer(Modifier.height(10.dp))

        // The error text takes priority over the data. Before the first reply arrives, both values
        // are empty, so the no-records text shows while loading; a reply with no data array also
        // ends up there.
        if (errorMsg != null) {
            Box(modifier = Modifier.fillMaxWidth().height(60.dp), contentAlignment = Alignment.CenterStart) {
                // The !! is needed because errorMsg is a delegated var and cannot be smart cast;
                // the null check above keeps it from throwing.
                Text(errorMsg!!, modifier = Modifier.padding(horizontal = 10.dp), color = Color(0xFFFF9500), fontSize = 12.sp)
            }
        } else if (nobetListesi.isEmpty()) {
            Box(modifier = Modifier.fillMaxWidth().height(60.dp), contentAlignment = Alignment.CenterStart) {
                Text("Bu ay için kayıtlı nöbet bulunamadı.", modifier = Modifier.padding(horizontal = 10.dp), color = Color(0xFF8E8E93), fontSize = 12.sp)
            }
        } else {
            // The height cap is 380 dp normally and 1000 dp when enlarged; a shorter list takes
            // only its own height in either case.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = if (isFullScreen) 1000.dp else 380.dp), // Büyüme animasyonlu yükseklik
                state = listState,
                verticalArrangement = Arrangement.spacedBy(4.dp),
                contentPadding = PaddingValues(0.dp)
            ) {
                itemsIndexed(
                    items = nobetListesi,
                    // The row's place is part of the key, since two rows may share a date.
                    key = { index, item -> "$index-${item.tarih}" }
                ) { index, nobet ->
                    ScheduleRow(nobet = nobet, isEven = index % 2 == 0)
                }
            }
        }
    }
}

/**
 * Draws one day as fixed-width columns (34 dp, 100 dp, flexible, 40 dp), so the day number,
 * weekday, hour range and hour count line up from row to row. isEven alternates between two light
 * backgrounds.
 */
@Composable
fun ScheduleRow(nobet: NobetVerisi, isEven: Boolean) {
    val renk = renkBul(nobet.cssClass)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(if (isEven) Color(0xFFFCFCFD) else Color(0xFFF1F2F4))
            .padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(modifier = Modifier.width(34.dp), contentAlignment = Alignment.CenterStart) {
            Text(text = gunGoster(nobet.tarih), color = Color(0xFF1C1C1E), fontSize = 16.sp, fontWeight = FontWeight.Bold, lineHeight = 16.sp, softWrap = false, maxLines = 1)
        }

        Box(modifier = Modifier.width(100.dp), contentAlignment = Alignment.CenterStart) {
            Text(text = haftaninGunu(nobet.tarih), color = Color(0xFF8E8E93), fontSize = 14.sp, fontWeight = FontWeight.Normal, lineHeight = 14.sp, overflow = TextOverflow.Clip, softWrap = false, maxLines = 1)
        }

        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            Text(text = nobet.saatAraligi.lowercase(Locale("tr", "TR")), color = Color(0xFF8E8E93), fontSize = 11.sp, fontWeight = FontWeight.Normal, lineHeight = 11.sp, overflow = TextOverflow.Clip, softWrap = false, maxLines = 1)
        }

        Box(modifier = Modifier.width(40.dp), contentAlignment = Alignment.CenterEnd) {
            // A zero or negative hour count shows a dash in a box of the same 36 by 34 dp size, so
            // the column edge stays in place.
            if (nobet.saatSayisi > 0) {
                Box(
                    modifier = Modifier
                        .width(36.dp)
                        .height(34.dp)
                        .clip(RoundedCornerShape(7.dp))
                        .background(renk.copy(alpha = 0.15f)),
                    contentAlignment = Alignment.Center
                ) {
                    // The number is drawn in the full badge color over the same color at 15%
                    // alpha.
                    Text(text = nobet.saatSayisi.toString(), color = renk, fontSize = 12.sp, fontWeight = FontWeight.Bold, lineHeight = 12.sp, maxLines = 1)
                }
            } else {
                Box(modifier = Modifier.width(36.dp).height(34.dp), contentAlignment = Alignment.Center) {
                    Text(text = "-", color = Color(0xFF8E8E93), fontSize = 12.sp, lineHeight = 12.sp, maxLines = 1)
                }
            }
        }
    }
}

/**
 * Maps a server css class name to a badge color. Trimming and lowercasing with Locale.US make "
 * BADGE-BLUE" match badge-blue without Turkish dotless-i casing. Any unknown name falls back to
 * the title's near-black. Some classes share a color, such as badge-izin and badge-green.
 */
fun renkBul(cssClass: String): Color {
    return when (cssClass.trim().lowercase(Locale.US)) {
        "badge-purple-dark" -> Color(0xFF5856D6)
        "badge-purple-light" -> Color(0xFFAF52DE)
        "badge-blue" -> Color(0xFF007AFF)
        "badge-dark" -> Color.Black
        "badge-gray" -> Color(0xFF8E8E93)
        "badge-izin" -> Color(0xFF34C759)
        "badge-pink" -> Color(0xFFFF2D55)
        "badge-green" -> Color(0xFF34C759)
        "badge-rapor" -> Color(0xFFFF9500)
        "badge-orange" -> Color(0xFFFF9500)
        else -> Color(0xFF1C1C1E)
    }
}

// --- YARDIMCI TARİH FONKSİYONLARI ---
fun ayIsmi(): String {
    // Uses the device clock, not the fetched rows, so the title shows the current month name in
    // Turkish followed by the four-digit year.
    val format = SimpleDateFormat("MMMM yyyy", Locale("tr", "TR"))
    return format.format(Date())
}

fun gunGoster(tarih: String): String {
    // Returns the text after the last dash, so a tarih like yyyy-MM-07 gives "07". A string with
    // no dash is returned whole.
    val parcalar = tarih.split("-")
    return if (parcalar.isNotEmpty()) parcalar.last() else ""
}

fun haftaninGunu(tarih: String): String {
    return try {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale("tr", "TR"))
        // Strict parsing rejects values such as month 13 instead of rolling them into the next
        // year. The parse error is caught below and yields an empty weekday.
        format.isLenient = false
        val d = format.parse(tarih) ?: return ""
        // EEEE gives the full Turkish weekday name, for example Pazartesi.
        SimpleDateFormat("EEEE", Locale("tr", "TR")).format(d)
    } catch (e: Exception) { "" }
}

fun bugunkuTarihiGetir(): String {
    // Rows' tarih values are compared against this text, so a scroll target is found only when the
    // server sends dates in exactly this yyyy-MM-dd form.
    val format = SimpleDateFormat("yyyy-MM-dd", Locale("tr", "TR"))
    return format.format(Date())
}

/**
 * Runs the request on Dispatchers.IO and reports through onResult on Dispatchers.Main. It passes
 * either the parsed list with a null error, or an empty list with a Turkish error text.
 */
suspend fun verileriGetir(
    session: UserSession,
    targetId: Int?,
    client: OkHttpClient,
    onResult: (List<NobetVerisi>, String?) -> Unit
) = withContext(Dispatchers.IO) {
    try {
        val body = JSONObject().apply {
            put("servis_nys_kodu", session.servisNysKodu)
            put("personel_nys_kodu", session.personelNysKodu)
            // personel_id is added only when a target is given; otherwise the body carries just
            // the two session codes.
            targetId?.let { put("personel_id", it) }
        }
        val url = "https://schedule.example/app/home/aylik_cizelge.php"
        val request = Request.Builder()
            .url(url)
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()

        // use closes the response even when parsing throws.
        client.newCall(request).execute().use { response ->
            val raw = response.body?.string() ?: "{}"
            // A missing body becomes "{}", which has no status and no data and so ends as an empty
            // list with no error. A body that is not JSON throws and is reported as a connection
            // error.
            val json = JSONObject(raw)
            // optString returns an empty string when status is absent, so only an explicit "error"
            // value takes this branch. return@withContext then leaves the IO block without parsing
            // data.
            if (json.optString("status") == "error") {
                withContext(Dispatchers.Main) { onResult(emptyList(), "Sunucu yanıt göndermedi.") }
                return@withContext
            }
            // A missing or non-array data field is treated as an empty list.
            val arr = json.optJSONArray("data") ?: JSONArray()
            val list = mutableListOf<NobetVerisi>()
            for (i in 0 until arr.length()) {
                // getJSONObject throws on an element that is not an object, which drops the whole
                // list and reaches the catch below.
                val o = arr.getJSONObject(i)
                // Missing fields fall back to an empty tarih, 0 hours, a "-" range and badge-gray.
                // Such a row shows a dash badge and no weekday.
                list.add(NobetVerisi(o.optString("tarih", ""), o.optInt("saat_sayisi", 0), o.optString("saat_araligi", "-"), o.optString("css_class", "badge-gray")))
            }
            withContext(Dispatchers.Main) { onResult(list, null) }
        }
    } catch (e: Exception) {
        // Network failures, malformed JSON and any other exception thrown above all end here with
        // an empty list.
        withContext(Dispatchers.Main) { onResult(emptyList(), "Bağlantı hatası.") }
    }
}
