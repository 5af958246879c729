package com.talvavio.nys

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app (not a test; left out of `mvn test`): MainActivity under Robolectric against the
 * replacement server. With -Dnys.eposta and -Dnys.sifre it logs in through the login screen, then
 * opens each screen of the menu. It prints the texts on each screen and writes a PNG of it to
 * target/ekranlar. See README.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp") // tall enough that the PNG holds Home's monthly card
class UygulamayiCalistir {
    @get:Rule val kural = createEmptyComposeRule()
    private val klasor = File(System.getProperty("nys.kok") ?: ".", "target/ekranlar").apply { mkdirs() }

    @Test
    fun calistir() {
        YedekSunucu.sifirla()
        val senaryo = uygulamayiBaslat()
        kural.metniBekle("Giri\u015f Yap")
        goster(senaryo, "giris")
        val eposta = System.getProperty("nys.eposta") ?: return
        val alanlar = kural.onAllNodes(hasSetTextAction())
        alanlar[0].performTextInput(eposta)
        alanlar[1].performTextInput(System.getProperty("nys.sifre") ?: "")
        kural.onAllNodesWithText("Giri\u015f Yap")[kural.onAllNodesWithText("Giri\u015f Yap").fetchSemanticsNodes().size - 1].performClick()
        Thread.sleep(3000)
        kural.waitForIdle()
        val anaEkran = kural.onAllNodesWithText("Ana Sayfa").fetchSemanticsNodes().isNotEmpty()
        if (anaEkran) {
            // The main screen opened at that idle; Home's own requests answer in this time.
            Thread.sleep(2000)
            kural.waitForIdle()
        }
        goster(senaryo, "giris-sonrasi")
        if (!anaEkran) return
        for (ekran in listOf("\u00c7izelge", "Alan Da\u011f\u0131l\u0131m\u0131", "Ekip", "Talep ve Bildirimler", "Taleplerim",
            "Gelen Talepler", "Raporlar\u0131m", "Duyurular", "Yard\u0131m", "Ayarlar")) {
            kural.menudenAc(ekran)
            Thread.sleep(2000)
            kural.waitForIdle()
            goster(senaryo, ekran)
        }
    }

    private fun goster(senaryo: androidx.test.core.app.ActivityScenario<MainActivity>, ad: String) {
        println("=== $ad ===")
        // Every root: a dialog (such as a refused login's) is a second one.
        kural.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { yaz(it) }
        senaryo.onActivity { etkinlik ->
            val gorunum = etkinlik.window.decorView
            val resim = Bitmap.createBitmap(gorunum.width.coerceAtLeast(1), gorunum.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            gorunum.draw(Canvas(resim))
            File(klasor, "$ad.png").outputStream().use { resim.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun yaz(dugum: SemanticsNode) {
        dugum.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        dugum.config.getOrNull(SemanticsProperties.EditableText)?.let { println("[alan] $it") }
        dugum.children.forEach { yaz(it) }
    }
}
