/*
 * Checks the update prompt. A newer version is posted to the server's test control, the app is
 * started as person 1, and the test waits for the prompt. In the mandatory case there is no way to
 * postpone, and the downloaded file must be handed to the package installer. A file name the
 * server cannot serve must show a download error.
 */
package com.talvavio.nys.Update

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.talvavio.nys.senaryolariKapat
import com.talvavio.nys.YedekSunucu
import com.talvavio.nys.metniBekle
import com.talvavio.nys.uygulamayiBaslat
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GuncellemeTest {
    @get:Rule val kural = createEmptyComposeRule()
    @Before fun hazirla() = YedekSunucu.sifirla()
    @After fun kapat() = senaryolariKapat()

    // Offers version 2 from the server (test control POST /__surum), then starts the app.
    private fun yeniSurumleBaslat(dosya: String, zorunlu: Boolean) {
        // [dosya] becomes the file parameter of the download link, so each test chooses which file
        // the app asks for.
        val kayit = JSONObject().put("versionCode", 2).put("versionName", "1.1").put("zorunlu", zorunlu)
            .put("apkUrl", "https://api.example/app/guncelleme/indir.php?dosya=$dosya")
        YedekSunucu.istek("/__surum", "POST", kayit.toString())
        uygulamayiBaslat(personelId = 1)
        kural.metniBekle("NYS Güncellemesi")
    }

    @Test fun zorunluGuncellemeErtelenemezIndirilenDosyaYukleyiciyeVerilir() {
        yeniSurumleBaslat("nys-1.1.apk", zorunlu = true)
        kural.onNodeWithText("Daha Sonra").assertDoesNotExist()
        kural.onNodeWithText("Güncelle").performClick()
        val uygulama = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        var baslatilan: Intent? = null
        // Each pass idles the UI and takes the next started activity, keeping the last one seen.
        // It stops once a VIEW intent has been launched or ten seconds have passed.
        kural.waitUntil(10_000) {
            kural.waitForIdle() // runs the download's callbacks posted to the main looper
            baslatilan = uygulama.nextStartedActivity ?: baslatilan
            baslatilan?.action == Intent.ACTION_VIEW
        }
        // The VIEW intent must carry the APK MIME type, which is how it reaches the installer.
        assertEquals("application/vnd.android.package-archive", baslatilan!!.type)
    }

    @Test fun erisilemeyenApkHataGosterir() {
        yeniSurumleBaslat("yok.apk", zorunlu = false)
        kural.onNodeWithText("Güncelle").performClick()
        kural.metniBekle("Güncelleme indirilemedi")
    }
}
