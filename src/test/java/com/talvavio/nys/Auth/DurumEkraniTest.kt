/*
 * Tests the status screen for personnel who are not yet in a service. One test sends service
 * requests: an unknown code is refused, and a known one is recorded in the JSON from
 * YedekSunucu.veri(). The other starts from a saved session and moves to the main screen after a
 * status check.
 */
package com.talvavio.nys.Auth

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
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
class DurumEkraniTest {
    @get:Rule val kural = createEmptyComposeRule()
    @Before fun hazirla() = YedekSunucu.sifirla()
    @After fun kapat() = senaryolariKapat()

    /**
     * performTextReplacement clears the previous code, and tapping "Tamam" closes the message so
     * the next request can reach the field.
     */
    private fun servisTalebi(kod: String, mesaj: String) {
        kural.onNodeWithText("Servis Kodu").performTextReplacement(kod)
        kural.onNodeWithText("Servis Talebi Gönder").performClick()
        kural.metniBekle(mesaj)
        kural.onNodeWithText("Tamam").performClick()
    }

    /** An unknown code is refused; a known one is recorded and the status check then reads "waiting". */
    @Test fun servisTalebiKaydedilirVeDurumOkunur() {
        uygulamayiBaslat(personelId = 4)
        kural.metniBekle("Hesap durumunuz: Herhangi bir servise bağlı değilsiniz")
        servisTalebi("YOK01", "Servis kodu bulunamadı.")
        servisTalebi("SRV001", "Acil Servis için katılım talebiniz iletildi. Onaylandığında ana ekrana geçebileceksiniz.")

        // Index 0 holds SRV001, so the refused YOK01 attempt left no entry before it.
        val talep = YedekSunucu.veri().getJSONArray("servis_talepleri").getJSONObject(0)
        assertEquals(4, talep.getInt("personel_id"))
        assertEquals("SRV001", talep.getString("servis_nys_kodu"))
        kural.onNodeWithText("Durumu Kontrol Et").performClick()
        kural.metniBekle("Durumunuz güncellendi: Servis talebiniz onay bekliyor")
    }

    /** Logged in while waiting, approved on the server since: "check status" reads durum 1 and opens the main screen. */
    @Test fun onaylananAnaEkranaGecer() {
        // The session is saved before start, so uygulamayiBaslat() with no personelId begins from
        // it, with service code "".
        UserSession(ApplicationProvider.getApplicationContext()).saveLoginSession(1, 0, "Ayşe Yılmaz", "P1001", "")
        uygulamayiBaslat()
        kural.metniBekle("Durumu Kontrol Et")
        kural.onNodeWithText("Durumu Kontrol Et").performClick()
        kural.metniBekle("Ana Sayfa")
    }
}
