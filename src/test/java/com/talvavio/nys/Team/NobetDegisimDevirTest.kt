/*
 * Drives the shift request and handover sheets under Robolectric and checks what reaches the
 * replacement server. Each test starts from reset server data, logs in as person 1 through
 * talepEkrani, picks a card and a colleague, fills the sheet, then reads the stored records back
 * through kayitlar. nobetim picks the shift to hand over from that same data, so that one test
 * lands on a free day and the other on a day the colleague already works.
 */
package com.talvavio.nys.Team

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.talvavio.nys.senaryolariKapat
import com.talvavio.nys.YedekSunucu
import com.talvavio.nys.menudenAc
import com.talvavio.nys.metniBekle
import com.talvavio.nys.uygulamayiBaslat
import java.time.LocalDate
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NobetDegisimDevirTest {
    @get:Rule val kural = createEmptyComposeRule()
    @Before fun hazirla() = YedekSunucu.sifirla()
    @After fun kapat() = senaryolariKapat()

    /**
     * ISO form (yyyy-MM-dd) is fixed-width, so the string comparisons below order the same way as
     * the dates.
     */
    private val bugun = LocalDate.now().toString()

    /**
     * Fetches the whole server state on every call; a missing key gives an empty list rather than
     * null.
     */
    private fun kayitlar(anahtar: String): List<JSONObject> =
        YedekSunucu.veri().optJSONArray(anahtar)?.let { d -> (0 until d.length()).map { d.getJSONObject(it) } } ?: emptyList()

    // The sheets open half way on the small test screen: reach a node by scrolling and its click action.
    private fun SemanticsNodeInteraction.tikla() = performScrollTo().performSemanticsAction(SemanticsActions.OnClick)

    /**
     * Logs in as person 1 and opens the request screen from the menu, then waits for the colleague
     * list before choosing [kisi] on the [kart] sheet.
     */
    private fun talepEkrani(kart: String, kisi: String) {
        uygulamayiBaslat(personelId = 1)
        kural.metniBekle("Ana Sayfa")
        kural.menudenAc("Talep ve Bildirimler")
        kural.onNodeWithText(kart).performClick()
        kural.metniBekle(kisi)
        kural.onNodeWithText(kisi).performClick()
    }

    @Test
    fun nobetDegisimTalebi() {
        talepEkrani("Nöbet Değişim Talebi", "Mehmet Demir")
        kural.metniBekle("Mehmet Demir Nöbeti")
        kural.metniBekle("Talep Gönder")
        kural.onNodeWithText("Not").performTextInput("Düğünüm var")
        kural.onNodeWithText("Talep Gönder").tikla()
        kural.metniBekle("Başarılı")
        // The last record is taken as the one this test sent, since the data was reset before it.
        val talep = kayitlar("talepler").last()
        assertEquals("nobet_degisim", talep.getString("tur"))
        assertEquals(1, talep.getInt("talep_eden_id"))
        assertEquals(2, talep.getInt("hedef_personel_id"))
        assertEquals("Düğünüm var", talep.getString("aciklama"))
        assertEquals("beklemede", talep.getString("durum"))
        assertTrue(talep.getString("talep_edilen_tarih") >= bugun)
        kural.onNodeWithText("Tamam").performClick()
        // Passes only once the sheet and its send button are gone after the alert is dismissed.
        kural.waitUntil(5_000) { kural.onAllNodesWithText("Talep Gönder").fetchSemanticsNodes().isEmpty() }
    }

    /** My first coming shift on a day the colleague (id) has one ([bos] = false) or not. */
    private fun nobetim(kisi: Int, bos: Boolean): JSONObject {
        val nobetler = kayitlar("nobetler")
        // Dates the colleague works, kept as a set for the membership test below.
        val onunGunleri = nobetler.filter { it.getInt("personel_id") == kisi }.map { it.getString("tarih") }.toSet()
        return nobetler.filter {
            // Keeps person 1's shifts from today on, excluding vardiya_id 4, whose date is in the
            // colleague's set exactly when bos is false: with bos = true, a day in the set gives
            // true != true and is dropped. minBy throws if nothing is left.
            it.getInt("personel_id") == 1 && it.getString("tarih") >= bugun && it.getInt("vardiya_id") != 4 &&
                (it.getString("tarih") in onunGunleri) != bos
        }.minBy { it.getString("tarih") }
    }

    private fun devret(nobet: JSONObject) {
        // The shift row is found by its date followed by a space, matched as a substring.
        kural.metniBekle(nobet.getString("tarih") + " ")
        kural.onNode(hasText(nobet.getString("tarih") + " ", substring = true)).tikla()
        kural.onNodeWithText("Not").performTextInput("Kursum var")
        kural.onNodeWithText("Devret").tikla()
    }

    @Test
    fun nobetDevri() {
        val nobet = nobetim(3, bos = true)
        talepEkrani("Nöbet Devret", "Zeynep Kaya")
        devret(nobet)
        kural.metniBekle("Devir talebiniz Zeynep Kaya adlı personele gönderildi.")
        val devir = kayitlar("devirler").last()
        // The handover goes from person 1 to person 3 for the very shift nobetim chose.
        assertEquals(listOf(1, 3, nobet.getInt("id")), listOf(devir.getInt("devreden_id"), devir.getInt("devralan_id"), devir.getInt("nobet_id")))
        assertEquals("Kursum var", devir.getString("aciklama"))
        // The sheet closes on its own after the alert.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // The idle above lets the delayed close run; the wait then passes only once the sheet's
        // title has vanished.
        kural.waitUntil(5_000) { kural.onAllNodesWithText("Nöbet Devri").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun devirGonderilemedi() {
        // Colleague 2 already works the chosen day, so the handover is expected to be refused.
        val nobet = nobetim(2, bos = false)
        talepEkrani("Nöbet Devret", "Mehmet Demir")
        devret(nobet)
        kural.metniBekle("Mehmet Demir bu tarihte zaten nöbetli.")
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // After the same two seconds that close the sheet in nobetDevri, the sheet must still be
        // open here.
        kural.onNodeWithText("Nöbet Devri").assertExists()
        // No handover from person 1 may have been stored.
        assertTrue(kayitlar("devirler").none { it.getInt("devreden_id") == 1 })
    }
}
