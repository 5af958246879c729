/*
 * Tests the help screen, which each test reaches after a server reset by logging in as person 1
 * and opening it from the menu. The questions come in pages behind a show-more button. A help
 * request needs a type and a message, and what the server stored and mailed is read back through
 * YedekSunucu.
 */
package com.talvavio.nys.Yardim

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.talvavio.nys.senaryolariKapat
import com.talvavio.nys.YedekSunucu
import com.talvavio.nys.menudenAc
import com.talvavio.nys.metniBekle
import com.talvavio.nys.uygulamayiBaslat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YardimTest {
    @get:Rule val kural = createEmptyComposeRule()

    @Before fun hazirla() {
        YedekSunucu.sifirla()
        uygulamayiBaslat(personelId = 1)
        kural.metniBekle("Ana Sayfa")
        kural.menudenAc("Yardım")
        kural.metniBekle("Nöbet çizelgemi nereden görürüm?")
    }
    @After fun kapat() = senaryolariKapat()

    /**
     * Asserts that no node carries [metin] as its text.
     */
    private fun yok(metin: String) = assertTrue(kural.onAllNodesWithText(metin).fetchSemanticsNodes().isEmpty())

    /**
     * The first page holds one question but not the other; one click loads the rest and removes
     * the button, so the list has exactly two pages.
     */
    @Test fun sorularSayfaSayfaGelirVeSondaDurur() {
        kural.onNodeWithText("Bildirimler gelmiyor, ne yapmalıyım?").assertExists()
        yok("Şifremi unuttum, ne yapmalıyım?")
        kural.onNodeWithText("Daha Fazla Göster").performScrollTo().performClick()
        kural.metniBekle("Servisimi nasıl değiştiririm?")
        kural.onNodeWithText("Şifremi unuttum, ne yapmalıyım?").assertExists()
        yok("Daha Fazla Göster")
    }

    /**
     * Opens the type dropdown and picks Hesap İşlemleri; the idle lets the menu close before the
     * next step.
     */
    private fun turSec() {
        kural.onNodeWithText("Yardım türünü seçin").performScrollTo().performClick()
        kural.onNodeWithText("Hesap İşlemleri").performClick()
        kural.waitForIdle()
    }

    @Test fun bosMesajReddedilir() {
        turSec()
        kural.onNodeWithText("Yardım Talebini Gönder").performScrollTo().performClick()
        kural.metniBekle("Lütfen yaşadığınız sorun veya talebiniz hakkında açıklama yazın.")
        kural.onNodeWithText("İşlem Gerçekleştirilemedi").assertExists()
        // optJSONArray gives null when the key is absent, so nothing was stored for the refused
        // request.
        assertNull(YedekSunucu.veri().optJSONArray("yardim_talepleri"))
    }

    @Test fun talepSunucuyaUlasir() {
        turSec()
        // The message field is taken as the last editable field on the screen.
        kural.onAllNodes(hasSetTextAction()).onLast().performScrollTo().performTextInput("Şifre ekranı açılmıyor.")
        kural.onNodeWithText("Yardım Talebini Gönder").performScrollTo().performClick()
        kural.metniBekle("Talebiniz Gönderildi")
        val talep = YedekSunucu.veri().getJSONArray("yardim_talepleri").getJSONObject(0)
        // P1001 is expected as person 1's code from the server data that was logged in.
        assertEquals(listOf("P1001", "Hesap İşlemleri", "Şifre ekranı açılmıyor."),
            listOf(talep.getString("personel_kodu"), talep.getString("yardim_turu"), talep.getString("mesaj")))
        // single() also asserts that exactly one mail was sent.
        assertTrue(YedekSunucu.postalar().single().getString("metin").contains("Şifre ekranı açılmıyor."))
    }
}
