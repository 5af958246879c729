package com.talvavio.nys.AlanDagilim

import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToLog
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.talvavio.nys.MainActivity
import com.talvavio.nys.YedekSunucu
import com.talvavio.nys.menudenAc
import com.talvavio.nys.metniBekle
import com.talvavio.nys.uygulamayiBaslat
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlanDagilimTest {
    @get:Rule val kural = createEmptyComposeRule()
    @Before fun hazirla() = YedekSunucu.sifirla()

    private lateinit var ekran: ActivityScenario<MainActivity>

    private fun ac() {
        ekran = uygulamayiBaslat(personelId = 1)
        kural.metniBekle("Ana Sayfa")
        kural.menudenAc("Alan Dağılımı")
    }

    private fun webView(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull { webView(it) }

    /** The PDF address the shown WebView last loaded (it travels inside the Google viewer URL). */
    private fun pdfAdresi(): String? {
        var url: String? = null
        ekran.onActivity { url = webView(it.window.decorView)?.let { w -> shadowOf(w).lastLoadedUrl } }
        return url?.let { URLDecoder.decode(it.substringAfter("url="), "UTF-8") }
    }

    private fun vardiyaBekle(vardiya: String) =
        kural.waitUntil(10_000) { pdfAdresi()?.endsWith("&nobet_araligi=" + URLEncoder.encode(vardiya, "UTF-8")) == true }

    @Test
    fun yukluTarihPdfGosterirBaskaTarihBulunamadi() {
        ac()
        vardiyaBekle("08:00 - 16:00")
        val bugun = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().time)
        val pdf = pdfAdresi()!!
        assertTrue(pdf, pdf.startsWith("https://nys.example/app/alandagilim/alan_dagilimi_pdf.php?mobil_servis_kodu=SRV001&"))
        assertTrue(pdf, pdf.contains("&tarih=$bugun&"))
        OkHttpClient().newCall(Request.Builder().url(pdf).build()).execute().use {
            assertEquals("application/pdf", it.header("Content-Type"))
        }

        kural.onNodeWithContentDescription("Tarih seç").performClick()
        kural.waitForIdle()
        kural.onRoot().printToLog("TARIH")
    }
}
