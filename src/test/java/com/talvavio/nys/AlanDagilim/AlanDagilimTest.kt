/*
 * Robolectric UI tests for the Alan Dağılımı screen, opened from the menu as personnel 1. Most
 * checks read the screen's result indirectly: they find the WebView in the activity's view tree,
 * take the last URL its shadow loaded, and decode the PDF address inside it to check its tarih and
 * nobet_araligi parameters. Another test saves a photo through the shadow ContentResolver. The
 * last test calls checkAlanStatusAndReload directly with hand-made Compose states, so no UI is
 * needed there. ac() must run before pdfAdresi or vardiyaBekle, because it sets the lateinit
 * ekran.
 */
package com.talvavio.nys.AlanDagilim

import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.talvavio.nys.Auth.UserSession
import com.talvavio.nys.arkaPlandaCalistir
import com.talvavio.nys.senaryolariKapat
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
import java.util.Date
import java.util.Locale
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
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
    @After fun kapat() = senaryolariKapat()

    private lateinit var ekran: ActivityScenario<MainActivity>

    private fun ac() {
        ekran = uygulamayiBaslat(personelId = 1)
        kural.metniBekle("Ana Sayfa")
        kural.menudenAc("Alan Dağılımı")
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null when the
     * tree has none.
     */
    private fun webView(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull { webView(it) }

    /** The PDF address the shown WebView last loaded (it travels inside the Google viewer URL). */
    private fun pdfAdresi(): String? {
        var url: String? = null
        // onActivity runs the block with the live activity, so the result is passed out through
        // the captured var.
        ekran.onActivity { url = webView(it.window.decorView)?.let { w -> shadowOf(w).lastLoadedUrl } }
        // substringAfter returns the whole string when "url=" is absent, and then the whole URL is
        // decoded. With no WebView the result is null.
        return url?.let { URLDecoder.decode(it.substringAfter("url="), "UTF-8") }
    }

    /**
     * Polls for up to 10 s. The PDF address was decoded once, so its own query is still encoded:
     * "08:00 - 16:00" must appear as "08%3A00+-+16%3A00". endsWith also requires nobet_araligi to
     * be the last parameter.
     */
    private fun vardiyaBekle(vardiya: String) =
        kural.waitUntil(10_000) { pdfAdresi()?.endsWith("&nobet_araligi=" + URLEncoder.encode(vardiya, "UTF-8")) == true }

    @Test
    fun yukluTarihPdfGosterirBaskaTarihBulunamadi() {
        ac()
        vardiyaBekle("08:00 - 16:00")
        // Formatted like the URL's tarih value, for example "2024-05-07".
        val bugun = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().time)
        val pdf = pdfAdresi()!!
        assertTrue(pdf, pdf.startsWith("https://nys.example/app/alandagilim/alan_dagilimi_pdf.php?mobil_servis_kodu=SRV001&"))
        assertTrue(pdf, pdf.contains("&tarih=$bugun&"))

        // Another day of this month in the date picker, where nothing is uploaded.
        val gun = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, if (get(Calendar.DAY_OF_MONTH) == 1) 1 else -1) }
        val kalip = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "yMMMMEEEEd")
        kural.onNodeWithContentDescription("Tarih seç").performClick()
        // The day cell is matched by its full localized label, and hasClickAction keeps other
        // nodes with the same text from matching.
        kural.onNode(hasText(SimpleDateFormat(kalip, Locale.getDefault()).format(gun.time)) and hasClickAction()).performClick()
        kural.onNodeWithText("Tamam").performClick()
        kural.metniBekle("Alan dağılımı bulunamadı")
        // With nothing uploaded, no WebView is left on screen, so pdfAdresi returns null.
        assertEquals(null, pdfAdresi())
    }

    @Test
    fun vardiyaKurallari() {
        ac()
        vardiyaBekle("08:00 - 16:00")
        // The only selected shift stays selected.
        kural.onNodeWithText("08:00 - 16:00").performClick()
        // Without waitForIdle, the next check could pass on the old address before the tap had
        // been handled.
        kural.waitForIdle()
        vardiyaBekle("08:00 - 16:00")
        // 24-08 drops 08-16.
        kural.onNodeWithText("24:00 - 08:00").performClick()
        vardiyaBekle("24:00 - 08:00")
        // Joined in the day's order, whatever the order of taps.
        kural.onNodeWithText("16:00 - 24:00").performClick()
        vardiyaBekle("16:00 - 24:00 - 24:00 - 08:00")
    }

    @Test
    fun fotografGaleriyeKaydedilir() {
        ac()
        vardiyaBekle("08:00 - 16:00")
        // The shadow of this resolver records inserts and hands out the stream registered for a
        // URI.
        val cozucu = ApplicationProvider.getApplicationContext<android.content.Context>().contentResolver
        val dosya = ByteArrayOutputStream()
        // The test expects the image to be written under id 1 of the external images collection,
        // so the bytes land in dosya.
        shadowOf(cozucu).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/1"), dosya)
        kural.onNodeWithContentDescription("Foto").performClick()
        kural.metniBekle("galeriye kaydedildi")
        // Checks the values of the most recent insert, which should be the saved image.
        val kayit = shadowOf(cozucu).insertStatements.last().contentValues
        assertEquals("Pictures/NYS", kayit.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertTrue(kayit.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".png"))
        assertTrue(dosya.size() > 0)
    }

    @Test
    fun eskiSecimeGelenYanitYeniSecimeUygulanmaz() {
        // Today's 08-16 plan is uploaded; its reply arrives after the day was changed to yesterday.
        val bicim = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // The request URL names today's date and the 08-16 shift.
        val url = "https://nys.example/app/alandagilim/alan_kontrol.php?servis_kodu=SRV001&tarih=${bicim.format(Date())}" +
            "&vardiya=" + URLEncoder.encode("08:00 - 16:00", "UTF-8")
        // 86,400,000 ms is 24 hours, so the selected date starts as this time yesterday.
        val tarih = mutableStateOf(Date(System.currentTimeMillis() - 86_400_000))
        val yukleniyor = mutableStateOf(true)
        val yuklu = mutableStateOf(false)
        // Each call runs the check through arkaPlandaCalistir with the same URL and states. The
        // assertions read the states right after it returns.
        val denetle = {
            arkaPlandaCalistir {
                checkAlanStatusAndReload(url, OkHttpClient(), yukleniyor, yuklu, mutableStateOf(null),
                    UserSession(ApplicationProvider.getApplicationContext()), bicim,
                    listOf("08:00 - 16:00", "16:00 - 24:00", "24:00 - 08:00"), tarih, mutableStateOf(setOf("08:00 - 16:00")))
            }
        }
        denetle()
        // The reply is for today but yesterday is selected, so neither state changes.
        assertFalse(yuklu.value)
        assertTrue(yukleniyor.value)
        // The same reply while today is still selected is applied.
        tarih.value = Date()
        denetle()
        assertTrue(yuklu.value)
        assertFalse(yukleniyor.value)
    }
}
