/*
 * Follows one report from the empty Raporlarım list, through the Rapor Bildir sheet in Talep ve
 * Bildirimler, and back to the list as person 1. The sheet's toggle is ticked, day 6 of the
 * current month picked and the form sent; the list must then show that date and the uploaded
 * state.
 */
package com.talvavio.nys.Raporlarim

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.talvavio.nys.senaryolariKapat
import com.talvavio.nys.YedekSunucu
import com.talvavio.nys.menudenAc
import com.talvavio.nys.metniBekle
import com.talvavio.nys.uygulamayiBaslat
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class RaporlarimTest {
    @get:Rule val kural = createEmptyComposeRule()
    @Before fun hazirla() = YedekSunucu.sifirla()
    @After fun kapat() = senaryolariKapat()

    @Test fun bildirilenRaporRaporlarimdaGorunur() {
        uygulamayiBaslat(personelId = 1)
        kural.menudenAc("Raporlarım")
        kural.metniBekle("Henüz bildirdiğiniz bir rapor bulunmuyor.")

        kural.menudenAc("Talep ve Bildirimler")
        kural.metniBekle("Rapor Bildir")
        kural.onNodeWithText("Rapor Bildir").performScrollTo().performClick()
        kural.metniBekle("Raporu sisteme yükledim")
        // onNode needs exactly one match, so the sheet must hold a single toggleable node, the
        // upload toggle.
        kural.onNode(isToggleable()).performClick()
        // Day 6 is picked only among nodes under a scrolling container, so any other "6" on screen
        // does not match.
        kural.onNode(hasText("6") and hasAnyAncestor(hasScrollAction())).performClick()
        kural.onNodeWithText("Gönder").performClick()
        kural.metniBekle("Raporunuz bildirildi.")
        kural.onNodeWithText("Tamam").performClick()

        kural.menudenAc("Raporlarım")
        // The expected date is this month's day 6 in LocalDate's ISO form, as the list prints it.
        kural.metniBekle("Rapor Tarihleri: ${LocalDate.now().withDayOfMonth(6)}")
        kural.onNodeWithText("Rapor sisteme yüklendi").assertExists()
    }
}
