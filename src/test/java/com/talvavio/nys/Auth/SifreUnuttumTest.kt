package com.talvavio.nys.Auth

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.talvavio.nys.senaryolariKapat
import com.talvavio.nys.YedekSunucu
import com.talvavio.nys.metniBekle
import com.talvavio.nys.uygulamayiBaslat
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SifreUnuttumTest {
    @get:Rule val kural = createEmptyComposeRule()
    @Before fun hazirla() = YedekSunucu.sifirla()
    @After fun kapat() = senaryolariKapat()

    private fun koduIste() {
        uygulamayiBaslat(personelId = null)
        kural.metniBekle("Şifremi Unuttum")
        kural.onNodeWithText("Şifremi Unuttum").performClick()
        kural.onNodeWithText("E-posta adresi").performTextInput("ayse@nys.example")
        kural.onNodeWithText("Kod Gönder").performClick()
        kural.metniBekle("Doğrula")
    }

    private fun koduGir(kod: String) {
        kural.onNodeWithText("6 haneli kod").performTextInput(kod)
        // performTextInput appends to what the field already holds.
        kural.onNodeWithText("Doğrula").performClick()
    }

    /** The mailed code, checked through the cookie session, lets a new password be set; it then logs in. */
    @Test fun yeniSifreBelirlenirVeGirisYapilir() {
        koduIste()
        val posta = YedekSunucu.postalar().last()
        assertEquals("ayse@nys.example", posta.getString("alici"))
        koduGir(Regex("\\d{6}").find(posta.getString("metin"))!!.value)
        kural.metniBekle("Yeni Şifre Belirle")
        kural.onNodeWithText("Yeni şifre").performTextInput("YeniSifre1")
        kural.onNodeWithText("Yeni şifre (tekrar)").performTextInput("YeniSifre1")
        kural.onNodeWithText("Şifreyi Değiştir").performClick()
        kural.metniBekle("Başarılı")
        kural.onNodeWithText("Tamam").performClick()

        // This reads the stored sifre of the first personeller entry, which this test takes to be
        // Ayşe's.
        assertEquals("YeniSifre1", YedekSunucu.veri().getJSONArray("personeller").getJSONObject(0).getString("sifre"))
        // The login form appears once the success message is dismissed.
        kural.onNodeWithText("E-posta").performTextInput("ayse@nys.example")
        kural.onNodeWithText("Şifre").performTextInput("YeniSifre1")
        kural.onNodeWithText("Giriş Yap").performClick()
        kural.metniBekle("Ana Sayfa")
    }

    /** Each wrong code costs one of three attempts; the third closes the dialog. */
    @Test fun ucHataliKodDenemeyiBitirir() {
        koduIste()
        // The first two wrong codes report 2 and then 1 remaining tries, and each message is
        // dismissed.
        for (kalan in listOf(2, 1)) {
            koduGir("000000")
            kural.metniBekle("Hatalı kod! Kalan hakkınız: $kalan")
            kural.onNodeWithText("Tamam").performClick()
        }
        koduGir("000000")
        // Waits until the code field is gone, which shows the dialog closed after the third miss.
        kural.waitUntil(10_000) { kural.onAllNodesWithText("6 haneli kod").fetchSemanticsNodes().isEmpty() }
        kural.onNodeWithText("Giriş Yap").assertExists()
    }
}
