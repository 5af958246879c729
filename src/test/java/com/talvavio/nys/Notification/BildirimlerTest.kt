/*
 * Drives the notifications list through the UI under Robolectric and checks both the screen and
 * the records YedekSunucu holds afterwards. Each test opens the list as person 1 through
 * listeyiAc, acts on rows or their Onayla/Reddet buttons, then reads tables back with kayit.
 * hazirla resets YedekSunucu before every test and kapat calls senaryolariKapat after it, so no
 * test sees another's writes or launches.
 */
package com.talvavio.nys.Notification

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.talvavio.nys.senaryolariKapat
import com.talvavio.nys.YedekSunucu
import com.talvavio.nys.menudenAc
import com.talvavio.nys.metniBekle
import com.talvavio.nys.uygulamayiBaslat
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A tall screen, so the lazy list composes every row at once.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp")
class BildirimlerTest {
    @get:Rule val kural = createEmptyComposeRule()

    @Before fun hazirla() = YedekSunucu.sifirla()
    @After fun kapat() = senaryolariKapat()

    private fun listeyiAc() {
        uygulamayiBaslat(personelId = 1)
        kural.metniBekle("Ana Sayfa")
        kural.onNodeWithContentDescription("Bildirimler").performClick()
        kural.metniBekle("Nöbet Devir Talebi")
    }

    /**
     * Linear search over the named table's JSON array; first throws when no row has that id, so a
     * missing record fails the test at once instead of yielding a default.
     */
    private fun kayit(tablo: String, id: Int): JSONObject =
        YedekSunucu.veri().getJSONArray(tablo).let { d -> (0 until d.length()).map { d.getJSONObject(it) } }
            .first { it.getInt("id") == id }

    /**
     * Who holds a shift now, read from its personel_id; used to prove a shift did or did not
     * change hands.
     */
    private fun nobetSahibi(id: Int) = kayit("nobetler", id).getInt("personel_id")

    @Test fun listeYenidenEskiyeVeOkundu() {
        listeyiAc()
        // Vertical position in the root: a smaller y is drawn higher, which is how the
        // newest-first order is checked.
        val y = { metin: String -> kural.onNodeWithText(metin).fetchSemanticsNode().positionInRoot.y }
        assertTrue(y("Nöbet Devir Talebi") < y("Nöbet Değişim Talebi"))
        assertTrue(y("Nöbet Değişim Talebi") < y("Çizelge yayınlandı"))
        // This notification text must not appear anywhere in person 1's list.
        assertTrue(kural.onAllNodesWithText("Rapor kaydınız alındı").fetchSemanticsNodes().isEmpty())
        kural.onNodeWithText("3 okunmamış bildirim").assertExists()

        // Tapping a row marks it read: the unread count drops from 3 to 2 and record 1's durum
        // becomes 1 in the stored table.
        kural.onNodeWithText("Çizelge yayınlandı").performClick()
        kural.metniBekle("2 okunmamış bildirim")
        assertEquals(1, kayit("bildirimler", 1).getInt("durum"))
    }

    // Rows are newest first: the handover's buttons come first, the swap's second.
    private fun karar(buton: String, sira: Int, mesaj: String) {
        listeyiAc()
        kural.onAllNodesWithText(buton)[sira].performClick()
        kural.metniBekle(mesaj)
    }

    // An accepted request waits for the manager, whose approval is not part of the app: no shift moves.
    @Test fun devirOnaylanirDegisimReddedilir() {
        karar("Onayla", 0, "Devir başarıyla onaylandı.")
        // onNodeWithText needs exactly one match, so after the dialog closes the only "Reddet"
        // left must be the swap's.
        kural.onNodeWithText("Tamam").performClick()
        kural.onNodeWithText("Reddet").performClick()
        kural.metniBekle("Talep reddedildi.")
        assertEquals("personel_onayladi", kayit("devirler", 1).getString("durum"))
        assertEquals("reddedildi", kayit("talepler", 1).getString("durum"))
        // Shift 15 still belongs to person 3 after the handover is accepted.
        assertEquals(3, nobetSahibi(15))
        kural.onNodeWithText("Tamam").performClick()
        kural.menudenAc("Gelen Talepler")
        kural.metniBekle("Onayladınız, sorumlu onayı bekleniyor.")
    }

    @Test fun degisimOnaylanincaSorumluOnayiBeklenir() {
        karar("Onayla", 1, "Talep başarıyla onaylandı.")
        assertEquals("personel_onayladi", kayit("talepler", 1).getString("durum"))
        // Shifts 9 and 2 keep owners 2 and 1: accepting the swap records the approval only.
        assertEquals(listOf(2, 1), listOf(nobetSahibi(9), nobetSahibi(2)))
        kural.onNodeWithText("Tamam").performClick()
        // Once answered, the swap's row leaves the list.
        assertTrue(kural.onAllNodesWithText("Nöbet Değişim Talebi").fetchSemanticsNodes().isEmpty())
        // The requester's view.
        senaryolariKapat()
        uygulamayiBaslat(personelId = 2)
        kural.menudenAc("Taleplerim")
        kural.metniBekle("Sorumlu Onayı Bekliyor")
    }

    @Test fun gecersizDevirOnayiHicbirSeyiDegistirmez() {
        listeyiAc()
        // The handover is answered elsewhere after the list was loaded.
        YedekSunucu.istek("/app/bildirimler/devir_islem.php", "POST", """{"devir_id":1,"islem":-1}""")
        kural.onAllNodesWithText("Onayla")[0].performClick()
        // There is no message to wait for when nothing happens, so the test sleeps a fixed 1.5 s
        // and lets Compose settle before checking absences.
        Thread.sleep(1500)
        kural.waitForIdle()
        assertTrue(kural.onAllNodesWithText("Devir başarıyla onaylandı.").fetchSemanticsNodes().isEmpty())
        kural.onNodeWithText("Nöbet Devir Talebi").assertExists()
        // The stale approval moved no shift and the handover row is still shown.
        assertEquals(3, nobetSahibi(15))
    }
}
