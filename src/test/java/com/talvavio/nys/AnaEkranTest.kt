/*
 * Starts the app with different personelId values and checks where it lands. With no session it
 * shows the login screen. Personnel 1 sees the home screen and can open Ekip from the menu.
 * Personnel 4, who has no service, gets a screen with his name and no "Ana Sayfa".
 */
package com.talvavio.nys

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnaEkranTest {
    @get:Rule val kural = createEmptyComposeRule()

    @Before fun hazirla() = YedekSunucu.sifirla()
    @After fun kapat() = senaryolariKapat()

    @Test
    fun oturumYokkenGirisEkraniAcilir() {
        uygulamayiBaslat()
        kural.metniBekle("\u015eifremi Unuttum")
    }

    @Test
    fun giristenSonraAnaSayfaVeMenudenEkranAcilir() {
        uygulamayiBaslat(personelId = 1)
        kural.metniBekle("En Yak\u0131n N\u00f6betim")
        kural.onNodeWithContentDescription("Bildirimler").assertIsDisplayed()
        kural.menudenAc("Ekip")
        kural.metniBekle("Zeynep")
    }

    @Test
    fun servissizPersonelDurumEkraninaGider() {
        uygulamayiBaslat(personelId = 4)
        kural.metniBekle("Ali \u00c7elik")
        // This runs right after the name appears, so it checks only that "Ana Sayfa" is absent at
        // that moment.
        kural.onNodeWithText("Ana Sayfa").assertDoesNotExist()
    }
}
