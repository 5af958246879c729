/*
 * Opens Duyurular as personnel 1 and checks that only announcements for that user's service are
 * listed.
 */
package com.talvavio.nys.Duyurular

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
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
class DuyurularTest {
    @get:Rule val kural = createEmptyComposeRule()
    @Before fun hazirla() = YedekSunucu.sifirla()
    @After fun kapat() = senaryolariKapat()

    @Test fun yalnizKendiServisininDuyurulariGosterilir() {
        uygulamayiBaslat(personelId = 1)
        kural.metniBekle("Ana Sayfa")
        kural.menudenAc("Duyurular")
        kural.metniBekle("Acil servis tatbikatı")
        kural.onNodeWithText("Nöbet çizelgesi yayınlandı").assertExists()
        // This runs after the list has appeared, so it only shows the other service's item is
        // absent then.
        kural.onNodeWithText("Dahiliye toplantısı").assertDoesNotExist()
    }
}
