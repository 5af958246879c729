/*
 * Checks the schedule screen for person 1 in the current month: the people, leave and holiday it
 * lists, the PDF export and the landscape switch, then stepping to the previous month and back.
 * bugun is taken once per test instance and drives the expected month names, the holiday line and
 * the PDF file name. getMonthName is fed 1-based months, hence the + 1 on Calendar.MONTH.
 */
package com.talvavio.nys.Schedule

import android.content.pm.ActivityInfo
import android.os.Environment
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.talvavio.nys.senaryolariKapat
import com.talvavio.nys.YedekSunucu
import com.talvavio.nys.menudenAc
import com.talvavio.nys.metniBekle
import com.talvavio.nys.uygulamayiBaslat
import java.io.File
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScheduleViewTest {
    @get:Rule val kural = createEmptyComposeRule()
    @Before fun hazirla() = YedekSunucu.sifirla()
    @After fun kapat() = senaryolariKapat()

    private val bugun = Calendar.getInstance()

    @Test
    fun ayinCizelgesiPdfVeYatay() {
        val senaryo = uygulamayiBaslat(personelId = 1)
        kural.metniBekle("Ana Sayfa")
        kural.menudenAc("Çizelge")
        kural.metniBekle("CZ00001")
        // The holiday on the 15th is expected in the current month's schedule.
        for (metin in listOf("Mehmet Demir", "Zeynep Kaya", "İZİN", "15 ${getMonthName(bugun.get(Calendar.MONTH) + 1)}: Örnek Bayramı")) {
            assertTrue(metin, kural.onAllNodesWithText(metin).fetchSemanticsNodes().isNotEmpty())
        }

        kural.onNodeWithText("PDF İndir").performClick()
        // Export is awaited through its toast for up to 10 s.
        kural.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle() // the toast is posted to the main thread, outside Compose
            ShadowToast.getTextOfLatestToast()?.startsWith("PDF indirildi") == true
        }
        senaryo.onActivity { a ->
            val ad = "cizelge_SRV001_${bugun.get(Calendar.YEAR)}_%02d.pdf".format(bugun.get(Calendar.MONTH) + 1)
            // ISO-8859-1 maps every byte to one char, so the binary file can be searched as text;
            // the check relies on the name appearing in the bytes as plain text.
            val pdf = File(a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), ad).readText(Charsets.ISO_8859_1)
            assertTrue(pdf.startsWith("%PDF") && "Zeynep Kaya" in pdf)
        }

        kural.onNodeWithText("Yataya Çevir").performClick()
        // The button only requests an orientation; the activity's requestedOrientation is what
        // gets checked.
        senaryo.onActivity { assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, it.requestedOrientation) }
    }

    @Test
    fun ayGezintisiVeKayitsizAy() {
        uygulamayiBaslat(personelId = 1)
        kural.metniBekle("Ana Sayfa")
        kural.menudenAc("Çizelge")
        kural.metniBekle("CZ00001")
        kural.onNodeWithContentDescription("Önceki ay").performClick()
        // A copy is shifted so bugun keeps the current month; Calendar moves the year back when
        // the current month is January.
        val onceki = (bugun.clone() as Calendar).apply { add(Calendar.MONTH, -1) }
        kural.metniBekle("${getMonthName(onceki.get(Calendar.MONTH) + 1)} ${onceki.get(Calendar.YEAR)}")
        // The previous month has no schedule, shown as "Kayıt Yok" with the "taslak" state.
        kural.metniBekle("Kayıt Yok")
        kural.metniBekle("taslak")
        kural.onNodeWithContentDescription("Sonraki ay").performClick()
        kural.metniBekle("CZ00001")
    }
}
