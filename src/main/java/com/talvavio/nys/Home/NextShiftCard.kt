/*
 * Shows the signed-in user's nearest shift as a rounded card and fills it from a background fetch.
 * NextShiftCard keeps the card's text and colour in remembered states and starts
 * enYakinNobetiGetir once both session codes are set. That fetch runs on the IO dispatcher,
 * receives those states and writes into them, and Compose redraws the card as they change. The
 * other helpers take plain strings: one maps a badge class to a colour, one turns an ISO date into
 * a long Turkish date, and one counts the hours until a shift starts.
 */
package com.talvavio.nys.Home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

/**
 * Renders the card from remembered state, so text shown here changes only when the fetch writes
 * it. Until then, or for good when either session code is empty, the placeholder values below stay
 * on screen.
 */
@Composable
fun NextShiftCard(session: UserSession) {
    val nobetTarihi = remember { mutableStateOf("Nöbet bulunamadı") }
    val vardiyaSaatSayisi = remember { mutableStateOf("--") }
    val vardiyaAraligi = remember { mutableStateOf("--:-- - --:--") }
    val vardiyaRenk = remember { mutableStateOf(Color.Gray) }
    val kalanSure = remember { mutableStateOf("Hesaplanıyor...") }
    val alanOzetiMetni = remember { mutableStateOf("") }
    val hasShift = remember { mutableStateOf(false) }

    // OkHttpClient'ı remember ile saklıyoruz (yeniden oluşturulmasın)
    val client = remember { OkHttpClient() }

    // Servis veya personel kodu değiştiğinde tekrar veri çek
    LaunchedEffect(session.servisNysKodu, session.personelNysKodu) {
        // Keyed on both codes, so either change refetches. The fetch runs in the effect's scope,
        // so restarting the effect cancels an earlier fetch before it writes the card.
        if (session.servisNysKodu.isNotEmpty() && session.personelNysKodu.isNotEmpty()) {
            enYakinNobetiGetir(
                session, this, client,
                hasShift, nobetTarihi, vardiyaSaatSayisi, vardiyaAraligi,
                vardiyaRenk, kalanSure, alanOzetiMetni
            )
        }
    }

    // The outer padding sits outside the clip and border, so it acts as a margin. The inner
    // padding spaces the content from the rounded edge.
    Column(
        modifier = Modifier
            .padding(16.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(Color.White.copy(alpha = 0.5f))
            .border(
                width = 0.5.dp,
                color = Color.White.copy(alpha = 0.3f),
                shape = RoundedCornerShape(20.dp)
            )
            .padding(16.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text("En Yakın Nöbetim", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(10.dp))

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Holds whichever date text the fetch writes, or the not-found placeholder.
            Text(nobetTarihi.value, color = Color.Gray, fontSize = 14.sp)
            Text(
                text = vardiyaSaatSayisi.value,
                color = vardiyaRenk.value,
                fontSize = 34.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = vardiyaAraligi.value.lowercase(Locale.getDefault()),
                color = Color.Gray,
                fontSize = 12.sp
            )

            // Within this file, hasShift is handed only to the fetch, so the countdown badge stays
            // hidden until the fetch sets it.
            if (hasShift.value) {
                Text(
                    text = kalanSure.value,
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .background(Color.Red.copy(alpha = 0.1f), RoundedCornerShape(6.dp))
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    color = Color.Red,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // The summary panel starts empty and appears only once some loader writes non-empty
            // text into it.
            if (alanOzetiMetni.value.isNotEmpty()) {
                Text(
                    text = alanOzetiMetni.value,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                        .background(Color.Gray.copy(alpha = 0.08f), RoundedCornerShape(8.dp))
                        .padding(10.dp),
                    color = Color.Gray,
                    fontSize = 10.sp,
                    textAlign = TextAlign.Start,
                    lineHeight = 16.sp
                )
            }
        }
    }
}
/**
 * Loads the summary on the IO dispatcher inside the caller's scope, so cancelling that scope also
 * stops the load. The result goes to the MutableState it is given, not to a return value.
 */
fun alanDagilimOzetiniGetir(
    coroutineScope: CoroutineScope,
    client: OkHttpClient,
    alanOzetiMetni: MutableState<String>,
    servisKodu: String,
    personelKodu: String,
    tarih: String
) {
    coroutineScope.launch {
        withContext(Dispatchers.IO) {
            alanDagilimOzetiniYukle(
                client,
                servisKodu,
                personelKodu,
                tarih,
                alanOzetiMetni
            )
        }
    }
}
/**
 * Trims both codes first, so codes made only of spaces stop here even though the caller checked
 * only for emptiness. The same scope is passed to the calculation as well, so any work it starts
 * there ends when the card's effect is cancelled.
 */
private fun enYakinNobetiGetir(
    session: UserSession,
    coroutineScope: CoroutineScope,
    client: OkHttpClient,
    hasShift: MutableState<Boolean>,
    nobetTarihi: MutableState<String>,
    vardiyaSaatSayisi: MutableState<String>,
    vardiyaAraligi: MutableState<String>,
    vardiyaRenk: MutableState<Color>,
    kalanSure: MutableState<String>,
    alanOzetiMetni: MutableState<String>
) {
    val cleanServisKodu = session.servisNysKodu.trim()
    val cleanPersonelKodu = session.personelNysKodu.trim()

    if (cleanServisKodu.isEmpty() || cleanPersonelKodu.isEmpty()) return

    coroutineScope.launch {
        withContext(Dispatchers.IO) {
            enYakinNobetiHesapla(
                client, cleanServisKodu, cleanPersonelKodu,
                hasShift, nobetTarihi,
                vardiyaSaatSayisi, vardiyaAraligi, vardiyaRenk,
                kalanSure, coroutineScope = coroutineScope,
                alanOzetiMetni
            )
        }
    }
}

// CSS rozet sınıfını vardiya rengine çevirir
fun shiftRenkBul(cssClass: String): Color {
    // Unknown classes return Color.Unspecified, which a Text treats as having no colour set. The
    // izin and green badges share one colour, as do rapor and orange.
    return when (cssClass) {
        "badge-purple-dark" -> Color(0xFF5856D6)
        "badge-purple-light" -> Color(0xFF5856D6).copy(alpha = 0.7f)
        "badge-blue" -> Color(0xFF007AFF)
        "badge-dark" -> Color(0xFF000000)
        "badge-gray" -> Color(0xFF8E8E93)
        "badge-izin" -> Color(0xFF34C759)
        "badge-pink" -> Color(0xFFFF2D55)
        "badge-green" -> Color(0xFF34C759)
        "badge-rapor" -> Color(0xFFFF9500)
        "badge-orange" -> Color(0xFFFF9500)
        else -> Color.Unspecified
    }
}

/**
 * Returns the input unchanged when parsing fails or yields null. A well-formed day comes back with
 * its day number, Turkish month name, year and weekday name.
 */
fun formatTarihCard(tarihStr: String): String {
    return try {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.forLanguageTag("tr-TR"))
        val date = format.parse(tarihStr) ?: return tarihStr
        val outFormat = SimpleDateFormat("d MMMM yyyy EEEE", Locale.forLanguageTag("tr-TR"))
        outFormat.format(date)
    } catch (_: Exception) { tarihStr }
}

// Vardiya başlangıcına kalan süreyi metin olarak döner
fun hesaplaKalanSureCard(tarihStr: String, saatAraligi: String): String {
    return try {
        // Only the text before the first dash counts, so "08:00 - 16:00" gives a start of "08:00".
        var baslangicSaati = saatAraligi.split("-").first().trim()
        val dtf = SimpleDateFormat("yyyy-MM-dd", Locale.forLanguageTag("tr-TR"))
        val hedefTarih = dtf.parse(tarihStr) ?: return ""

        val calendar = Calendar.getInstance()
        calendar.time = hedefTarih

        // A start of "24:00" means midnight at the end of that day, so the date moves forward one
        // day and the hour becomes 00:00.
        if (baslangicSaati == "24:00") {
            baslangicSaati = "00:00"
            calendar.add(Calendar.DATE, 1)
        }

        val parts = baslangicSaati.split(":")
        // A start with no colon, such as "08", keeps minute 0. A part that is not a number throws,
        // and the catch then returns an empty string.
        val hour = parts.getOrNull(0)?.toInt() ?: 8
        val minute = parts.getOrNull(1)?.toInt() ?: 0

        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, 0)

        val farkMilis = calendar.timeInMillis - System.currentTimeMillis()
        // A start at or before the current moment always gives this message, however long ago the
        // shift began.
        if (farkMilis <= 0) return "Nöbettesiniz."

        // Integer division drops the leftover minutes, so 59 minutes away shows "0 SAAT KALDI". A
        // start 50 hours away gives gun 2 and saat 2, which reads "2 GÜN 2 SAAT KALDI".
        val toplamSaat = farkMilis / (1000 * 60 * 60)
        val gun = toplamSaat / 24
        val saat = toplamSaat % 24

        if (gun > 0) "$gun GÜN $saat SAAT KALDI" else "$saat SAAT KALDI"
    } catch (_: Exception) { "" }
}
