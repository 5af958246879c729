/*
 * Runs the whole sign-up flow. It fills the form, gets the mailed code, makes one wrong try, then
 * completes with the real code. The new row in personeller is checked, and logging in with the new
 * account must reach the service request screen instead of the home screen.
 */
package com.talvavio.nys.Auth

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.talvavio.nys.senaryolariKapat
import com.talvavio.nys.YedekSunucu
import com.talvavio.nys.metniBekle
import com.talvavio.nys.uygulamayiBaslat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KayitTest {
    @get:Rule val kural = createEmptyComposeRule()
    @Before fun hazirla() = YedekSunucu.sifirla()
    @After fun kapat() = senaryolariKapat()

    /** Consent text, mailed code (one wrong try costs an attempt), new account, which logs in to the status screen. */
    @Test fun kayitOlunurVeDurumEkraninaGirilir() {
        uygulamayiBaslat(personelId = null)
        kural.metniBekle("Kayıt Ol")
        kural.onNodeWithText("Kayıt Ol").performClick()
        kural.metniBekle("Kişisel Verilerin Korunması Aydınlatma ve Açık Rıza Metni")
        // Each field is scrolled into view before typing because the form scrolls. The map keeps
        // the order the fields are filled in.
        mapOf("Ad" to "Can", "Soyad" to "Er", "E-posta" to "can@nys.example", "Telefon" to "05550001122",
            "Unvan" to "Hemşire", "Servis Kodu" to "SRV001", "Şifre" to "CanSifre1").forEach { (alan, deger) ->
            kural.onNodeWithText(alan).performScrollTo().performTextInput(deger)
        }
        kural.onNodeWithText("Erkek").performScrollTo().performClick()
        // onNode fails unless exactly one node matches, so this relies on the form having a single
        // toggleable element.
        kural.onNode(isToggleable()).performScrollTo().performClick()
        kural.onNodeWithText("Doğrulama Kodu Gönder").performScrollTo().performClick()
        kural.metniBekle("E-posta Doğrulama")

        kural.onNodeWithText("Doğrulama Kodu").performTextInput("000000")
        kural.onNodeWithText("Kaydı Tamamla").performClick()
        // One wrong code leaves 2 tries.
        kural.metniBekle("Doğrulama kodu hatalı.\n\nKalan Deneme Hakkınız: 2")
        kural.onNodeWithText("Tamam").performClick()

        // Takes the newest recorded mail. The code is the first run of six digits in its text.
        val posta = YedekSunucu.postalar().last()
        assertEquals("can@nys.example", posta.getString("alici"))
        kural.onNodeWithText("Doğrulama Kodu").performTextInput(Regex("\\d{6}").find(posta.getString("metin"))!!.value)
        kural.onNodeWithText("Kaydı Tamamla").performClick()
        kural.metniBekle("Kayıt Başarılı")
        kural.onNodeWithText("Tamam").performClick()

        val personeller = YedekSunucu.veri().getJSONArray("personeller")
        // The new account is expected to be the last element of personeller.
        val yeni = personeller.getJSONObject(personeller.length() - 1)
        assertEquals("can@nys.example", yeni.getString("e_posta"))
        // The new account must not have durum 1.
        assertNotEquals(1, yeni.getInt("durum"))

        kural.metniBekle("Giriş Yap")
        kural.onNodeWithText("E-posta").performTextInput("can@nys.example")
        kural.onNodeWithText("Şifre").performTextInput("CanSifre1")
        kural.onNodeWithText("Giriş Yap").performClick()
        // Landing on "Servis Talebi Gönder" means the account has no service yet.
        kural.metniBekle("Servis Talebi Gönder")
    }
}
