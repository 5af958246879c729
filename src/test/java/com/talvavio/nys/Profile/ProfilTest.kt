/*
 * Exercises the profile screen as person 1, checking each change against both YedekSunucu's
 * personeller table and the NysUserSessionPrefs shared preferences where the session lives.
 * profiliAc opens the screen and waits for the name, and oturumKapanir polls the preferences until
 * isLoggedIn turns false. Saving, changing the password, leaving the service and logging out are
 * each tried, with wrong passwords first that must leave stored data unchanged. The last test
 * writes a session for a person the server does not know and expects the profile load to fail.
 */
package com.talvavio.nys.Profile

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.talvavio.nys.senaryolariKapat
import com.talvavio.nys.Auth.UserSession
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
class ProfilTest {
    @get:Rule val kural = createEmptyComposeRule()
    @Before fun hazirla() = YedekSunucu.sifirla()
    @After fun kapat() = senaryolariKapat()

    /**
     * Declared with get(), so every use fetches the preferences anew rather than holding one taken
     * at construction.
     */
    private val oturum get() = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("NysUserSessionPrefs", Context.MODE_PRIVATE)

    /**
     * Person 1's record is the first row of personeller; each call goes through YedekSunucu.veri()
     * again, so assertions see writes made since.
     */
    private fun ayse() = YedekSunucu.veri().getJSONArray("personeller").getJSONObject(0)

    // Logging out ends on the main looper (cihazdanCikisYap posts session.logout()), after
    // Firebase has given up on a token: no Google Play services under Robolectric.
    private fun oturumKapanir() = kural.waitUntil(40_000) {
        // Idling inside the condition lets queued main-looper work run between polls, so the
        // logout can finish while the test waits.
        kural.waitForIdle()
        !oturum.getBoolean("isLoggedIn", false)
    }

    private fun profiliAc() {
        uygulamayiBaslat(personelId = 1)
        kural.metniBekle("Ana Sayfa")
        kural.onNodeWithContentDescription("Profil").performClick()
        kural.metniBekle("Ayşe Yılmaz")
    }

    @Test fun profilKaydedilirBaslikYeniAdiOturumEpostayiVeYeniTelefonuTutar() {
        profiliAc()
        kural.onNodeWithText("Soyad").performTextReplacement("Yıldız")
        kural.onNodeWithText("Telefon").performTextReplacement("05559990000")
        // performScrollTo brings form items below the fold into view before they are clicked.
        kural.onNodeWithText("Erkek").performScrollTo().performClick()
        kural.onNodeWithText("Kaydet").performScrollTo().performClick()
        kural.metniBekle("Profil bilgileriniz başarıyla güncellendi.")
        // The header shows the new surname straight after saving.
        kural.onNodeWithText("Ayşe Yıldız").assertExists()
        assertEquals("05559990000", ayse().getString("telefon"))
        assertEquals("Erkek", ayse().getString("cinsiyet"))
        // The session takes the new phone while keeping the e-mail it already had.
        assertEquals("05559990000", oturum.getString("telefon", null))
        assertEquals("ayse@nys.example", oturum.getString("ePosta", null))
    }

    @Test fun sifreYanlisMevcutSifreyleReddedilirDogrusuylaDegisir() {
        profiliAc()
        kural.onNodeWithText("Şifre Değiştir").performScrollTo().performClick()
        kural.onNodeWithText("Mevcut Şifre").performTextReplacement("Yanlis99")
        kural.onNodeWithText("Yeni Şifre").performTextReplacement("YeniSifre1")
        kural.onNodeWithText("Yeni Şifre (Tekrar)").performTextReplacement("YeniSifre1")
        kural.onNodeWithText("Değiştir").performClick()
        kural.metniBekle("Mevcut şifreniz hatalı.")
        // A wrong current password leaves the stored one as Sifre123.
        assertEquals("Sifre123", ayse().getString("sifre"))
        kural.onNodeWithText("Tamam").performClick()
        // The dialog stayed open with the typed values; only the current password is corrected.
        kural.onNodeWithText("Mevcut Şifre").performTextReplacement("Sifre123")
        kural.onNodeWithText("Değiştir").performClick()
        kural.metniBekle("Şifreniz başarıyla değiştirildi.")
        assertEquals("YeniSifre1", ayse().getString("sifre"))
    }

    @Test fun servistenAyrilmaYanlisSifreyleReddedilirDogrusuylaOturumKapanir() {
        profiliAc()
        kural.onNodeWithText("Servisten Ayrıl").performScrollTo().performClick()
        kural.onNodeWithText("Şifre").performTextReplacement("Yanlis99")
        kural.onNodeWithText("Ayrıl").performClick()
        kural.metniBekle("Hatalı şifre veya işlem başarısız.")
        // durum stays 1 after a wrong password; the right one must move it to 2 and empty
        // servis_nys_kodu before the session closes.
        assertEquals(1, ayse().getInt("durum"))
        kural.onNodeWithText("Tamam").performClick()
        kural.onNodeWithText("Servisten Ayrıl").performScrollTo().performClick()
        kural.onNodeWithText("Şifre").performTextReplacement("Sifre123")
        kural.onNodeWithText("Ayrıl").performClick()
        kural.waitUntil(10_000) { ayse().getInt("durum") == 2 }
        assertEquals("", ayse().getString("servis_nys_kodu"))
        oturumKapanir()
    }

    @Test fun cikisYapilir() {
        profiliAc()
        kural.onNodeWithText("Çıkış Yap").performScrollTo().performClick()
        oturumKapanir()
    }

    @Test fun sunucudaBulunmayanProfilYuklenemez() {
        // Writes a session for person 99 directly, so the app opens logged in as someone
        // YedekSunucu has no record of.
        UserSession(ApplicationProvider.getApplicationContext())
            .saveLoginSession(99, 1, "Kayıtsız Kişi", "P9999", "SRV001", "yok@nys.example", "")
        uygulamayiBaslat()
        kural.metniBekle("Ana Sayfa")
        kural.onNodeWithContentDescription("Profil").performClick()
        kural.metniBekle("Profil bilgileri yüklenemedi.")
    }
}
