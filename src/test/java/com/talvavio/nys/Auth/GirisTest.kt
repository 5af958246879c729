/*
 * Tests the login form step by step: empty fields first, then a wrong password, then the right
 * one. The first two each show a message that uyariyiKapat waits for and dismisses with "Tamam",
 * which lets the form be used again.
 */
package com.talvavio.nys.Auth

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.talvavio.nys.senaryolariKapat
import com.talvavio.nys.YedekSunucu
import com.talvavio.nys.metniBekle
import com.talvavio.nys.uygulamayiBaslat
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GirisTest {
    @get:Rule val kural = createEmptyComposeRule()
    @Before fun hazirla() = YedekSunucu.sifirla()
    @After fun kapat() = senaryolariKapat()

    private fun uyariyiKapat(mesaj: String) {
        kural.metniBekle(mesaj)
        kural.onNodeWithText("Tamam").performClick()
    }

    /** Empty fields and a wrong password show a message; the right password opens the main screen. */
    @Test fun girisHatalarVeAnaEkran() {
        uygulamayiBaslat(personelId = null)
        kural.metniBekle("Giriş Yap")
        kural.onNodeWithText("Giriş Yap").performClick()
        // Both fields are still empty at this point.
        uyariyiKapat("Lütfen e-posta adresinizi ve şifrenizi girin.")

        kural.onNodeWithText("E-posta").performTextInput("ayse@nys.example")
        kural.onNodeWithText("Şifre").performTextInput("yanlis")
        kural.onNodeWithText("Giriş Yap").performClick()
        uyariyiKapat("E-posta adresi veya şifre hatalı.")

        // Replacement overwrites "yanlis", while performTextInput would append to it.
        kural.onNodeWithText("Şifre").performTextReplacement("Sifre123")
        kural.onNodeWithText("Giriş Yap").performClick()
        // The e-mail typed earlier is still in its field.
        kural.metniBekle("Ana Sayfa")
    }
}
