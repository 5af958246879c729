/*
 * Tests the home screen. Personnel 1 sees the date, the nearest shift, the area summary and a
 * monthly schedule that can be scrolled to its first item. A freshly saved session for Ali shows
 * the empty messages. Personnel 3 steps day by day to a shared shift and then to a leave day.
 */
package com.talvavio.nys.Home

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.test.core.app.ApplicationProvider
import com.talvavio.nys.senaryolariKapat
import com.talvavio.nys.Auth.UserSession
import com.talvavio.nys.YedekSunucu
import com.talvavio.nys.metniBekle
import com.talvavio.nys.uygulamayiBaslat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeViewTest {
    @get:Rule val kural = createEmptyComposeRule()
    @Before fun hazirla() = YedekSunucu.sifirla()
    @After fun kapat() = senaryolariKapat()

    /**
     * Expected dates and month names are built in Turkish whatever the default locale is, for
     * example "Mayıs 2024".
     */
    private val tr = Locale("tr", "TR")

    /**
     * Waits up to 10 s for at least one node whose text equals metin.
     */
    private fun tamMetinBekle(metin: String) =
        kural.waitUntil(10_000) { kural.onAllNodesWithText(metin).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun tarihEnYakinNobetAlanOzetiVeAylikCizelge() {
        uygulamayiBaslat(personelId = 1)
        kural.metniBekle(SimpleDateFormat("d MMMM yyyy EEEE", tr).format(Date()))
        // Either a countdown containing "KALDI" or "Nöbettesiniz." is accepted, depending on
        // whether a shift is running now.
        kural.waitUntil(10_000) {
            kural.onAllNodes(hasText("KALDI", substring = true) or hasText("Nöbettesiniz."))
                .fetchSemanticsNodes().isNotEmpty()
        }
        kural.metniBekle("Kırmızı Alan: Ayşe Yılmaz (siz)")

        kural.metniBekle("Nöbet Çizelgesi - " + SimpleDateFormat("MMMM yyyy", tr).format(Date()))
        // Waits for the schedule list to exist before scrolling it.
        kural.waitUntil(10_000) { kural.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().isNotEmpty() }
        kural.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        tamMetinBekle("01") // her first shift of the month, day 1
    }

    @Test
    fun nobetiOlmayanPersonel() {
        // Ali has just been taken into the service and has no shifts yet.
        UserSession(ApplicationProvider.getApplicationContext()).saveLoginSession(4, 1, "Ali Çelik", "P1004", "SRV001")
        uygulamayiBaslat()
        kural.metniBekle("Gelecek nöbetiniz yok")
        kural.metniBekle("Bu ay için kayıtlı nöbet bulunamadı.")
    }

    @Test
    fun kimlerleCalisiyorumVeIzinliGun() {
        uygulamayiBaslat(personelId = 3)
        kural.metniBekle("Kimlerle Çalışıyorum")
        // gun tracks the day the screen shows, starting from today's day of the month.
        var gun = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        // Each tap is taken to move exactly one day. For example, from day 7 to day 4 it taps
        // "Önceki Gün" three times.
        fun gununeGit(hedef: Int) {
            while (gun != hedef) {
                val ileri = hedef > gun
                kural.onNodeWithContentDescription(if (ileri) "Sonraki Gün" else "Önceki Gün").performScrollTo().performClick()
                gun += if (ileri) 1 else -1
            }
        }
        gununeGit(4) // Zeynep and Ayşe both have the 16:00-08:00 shift on day 4
        tamMetinBekle("Ayşe Yılmaz")
        gununeGit(9) // Zeynep's leave day
        kural.metniBekle("Bugün izinlisiniz.")
    }
}
