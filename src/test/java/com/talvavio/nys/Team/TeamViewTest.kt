/*
 * Checks the team screen, opened from the menu as person 1: a colleague's detail with its schedule
 * link, and the search field that filters the list. Each test starts from reset server data and
 * closes its activities afterwards.
 */
package com.talvavio.nys.Team

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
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
class TeamViewTest {
    @get:Rule val kural = createEmptyComposeRule()
    @Before fun hazirla() = YedekSunucu.sifirla()
    @After fun kapat() = senaryolariKapat()

    private fun ekibiAc() {
        uygulamayiBaslat(personelId = 1)
        kural.metniBekle("Ana Sayfa")
        kural.menudenAc("Ekip")
        kural.metniBekle("Zeynep Kaya")
    }

    /**
     * This check does not throw, so it can sit inside waitUntil conditions.
     */
    private fun gorunur(metin: String) = kural.onAllNodesWithText(metin).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun ekipDetayVeCizelge() {
        ekibiAc()
        kural.onNodeWithText("Mehmet Demir").performClick()
        kural.metniBekle("Telefon: 05552223344")
        // The detail shows the person's initials.
        kural.onNodeWithText("MD").assertExists()
        kural.metniBekle("Bu ayın çizelgesi: Yayınlandı")
        kural.onNodeWithText("Çizelgeyi Gör").performClick()
        kural.metniBekle("Mehmet Demir - Çizelge")
    }

    @Test
    fun aramaSuzgeci() {
        ekibiAc()
        // Turkish case rules: "DEMİR" finds "Demir".
        kural.onNode(hasSetTextAction()).performTextInput("DEMİR")
        // Waits rather than asserting at once, until the filtered list has dropped Zeynep Kaya.
        kural.waitUntil(5_000) { !gorunur("Zeynep Kaya") }
        kural.onNodeWithText("Mehmet Demir").assertExists()
        // Titles are searched too.
        kural.onNode(hasSetTextAction()).performTextReplacement("ebe")
        // Replacing the query with "ebe" must hide Mehmet Demir but keep Zeynep Kaya, whose name
        // does not contain it.
        kural.waitUntil(5_000) { !gorunur("Mehmet Demir") && gorunur("Zeynep Kaya") }
        // Clearing the field brings back the whole list.
        kural.onNodeWithContentDescription("Temizle").performClick()
        kural.waitUntil(5_000) { gorunur("Mehmet Demir") && gorunur("Zeynep Kaya") }
    }
}
