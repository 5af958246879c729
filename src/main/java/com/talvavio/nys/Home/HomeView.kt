/*
 * Lays out the home screen as one vertically scrolling column: a rounded date pill, then the
 * next-shift card, the add-to-calendar button, the monthly schedule card and the coworkers card.
 * Each of these receives the same session. The selected year and month are seeded from the current
 * date and passed only to the calendar button.
 */
package com.talvavio.nys.Home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvavio.nys.Auth.UserSession
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@Composable
fun HomeView(session: UserSession) {
    val scrollState = rememberScrollState()
    // remember keeps a single Calendar across recompositions, so the year and month seeds are read
    // once, at first composition.
    val bugun = remember { Calendar.getInstance() }
    var seciliYil by remember { mutableIntStateOf(bugun.get(Calendar.YEAR)) }
    // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12; March is 2, giving ay = 3.
    var seciliAy by remember { mutableIntStateOf(bugun.get(Calendar.MONTH) + 1) }

    // Scrolling is applied before padding, so the 8dp top gap scrolls away with the content.
    Column(
        modifier            = Modifier.fillMaxSize().verticalScroll(scrollState).padding(top = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Tarih balonu
        Text(
            text      = bugununTarihi(),
            style     = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
            modifier  = Modifier
                .padding(top = 10.dp)
                .shadow(5.dp, RoundedCornerShape(50))
                .background(Color.White.copy(alpha = 0.6f), RoundedCornerShape(50))
                .border(0.5.dp, Color.White.copy(alpha = 0.3f), RoundedCornerShape(50))
                .padding(horizontal = 24.dp, vertical = 10.dp)
        )

        // Sıradaki nöbet kartı
        NextShiftCard(session = session)

        Spacer(Modifier.height(12.dp))

        // Takvime ekle butonu
        NobetleriTakvimeEkleButton(session = session, yil = seciliYil, ay = seciliAy)

        Spacer(Modifier.height(12.dp))

        // Aylık özet kartı
        MonthlyScheduleCard(session = session)

        Spacer(Modifier.height(16.dp))

        // Eş listesi
        CoworkersCard(session = session)

        // This leaves 100dp of blank space after the coworkers card, so the last card can scroll
        // clear of the bottom edge.
        Spacer(Modifier.height(100.dp))
    }
}

/**
 * A new formatter is built on every call, and HomeView calls this on each recomposition. The shown
 * text therefore only refreshes when the screen recomposes. With the Turkish locale, month and
 * weekday names come out in Turkish, for example as day, month name, four-digit year and weekday
 * name.
 */
fun bugununTarihi(): String {
    val sdf = SimpleDateFormat("d MMMM yyyy EEEE", Locale("tr", "TR"))
    return sdf.format(Date())
}
