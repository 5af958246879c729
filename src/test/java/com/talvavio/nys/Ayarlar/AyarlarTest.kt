/*
 * Tests that Ayarlar switches are stored on the server. ayariKapat turns one switch off as
 * personnel 1 and waits for the stored flag to become 0. One test reopens Ayarlar and expects the
 * switch to load as off. The other logs in as personnel 2 and expects Ayşe's phone to be hidden in
 * the team list.
 */
package com.talvavio.nys.Ayarlar

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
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

@RunWith(RobolectricTestRunner::class)
class AyarlarTest {
    @get:Rule val kural = createEmptyComposeRule()
    @Before fun hazirla() = YedekSunucu.sifirla()
    @After fun kapat() = senaryolariKapat()

    // Ayşe turns one switch off in Ayarlar; waits until the server has stored it.
    private fun ayariKapat(etiket: String, bayrak: String) {
        uygulamayiBaslat(personelId = 1)
        kural.metniBekle("Ana Sayfa")
        kural.menudenAc("Ayarlar")
        kural.metniBekle(etiket)
        // assertIsOn proves the switch started on, so the click really turned it off.
        kural.onNodeWithText(etiket).performScrollTo().assertIsOn().performClick()
        kural.waitUntil(10_000) {
            kural.waitForIdle()
            // optInt defaults to 1, so a missing ayarlar, P1001 entry or flag counts as still on
            // and keeps waiting. waitForIdle inside the poll lets pending UI work run between
            // reads.
            YedekSunucu.veri().optJSONObject("ayarlar")?.optJSONObject("P1001")?.optInt(bayrak, 1) == 0
        }
    }

    @Test fun ayarSunucuyaKaydedilirVeYenidenAcilincaYuklenir() {
        val etiket = "Takvime ekle butonunu göster"
        ayariKapat(etiket, "takvim_buton")
        kural.menudenAc("Ana Sayfa")
        kural.menudenAc("Ayarlar")
        kural.metniBekle(etiket)
        kural.onNodeWithText(etiket).assertIsOff()
    }

    @Test fun telefonKapaliykenEkipGormez() {
        ayariKapat("Cep telefonumu ekip görsün", "cep_telefonu_ekip_gorsun")
        // A colleague opens Ayşe's card in the team list.
        senaryolariKapat()
        uygulamayiBaslat(personelId = 2)
        kural.metniBekle("Ana Sayfa")
        kural.menudenAc("Ekip")
        kural.metniBekle("Ayşe Yılmaz")
        kural.onNodeWithText("Ayşe Yılmaz").performClick()
        kural.metniBekle("Telefon: Kayıtlı değil")
    }
}
