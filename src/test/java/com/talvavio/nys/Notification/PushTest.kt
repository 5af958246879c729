/*
 * Checks how NysFirebaseMessagingService and KritikBildirimService react to Firebase events, using
 * Robolectric shadows to read posted notifications, started services, vibration and foreground
 * state. A plain data message becomes one notification on nys_genel that opens MainActivity. A
 * message typed KRITIK instead starts KritikBildirimService, whose ongoing notification on
 * nys_kritik vibrates until its Sustur action stops it. A new token is expected to reach
 * YedekSunucu's fcm_tokenlar table tied to the logged-in person's code.
 */
package com.talvavio.nys.Notification

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.VibratorManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.talvavio.nys.senaryolariKapat
import com.talvavio.nys.MainActivity
import com.talvavio.nys.YedekSunucu
import com.talvavio.nys.metniBekle
import com.talvavio.nys.uygulamayiBaslat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule val kural = createEmptyComposeRule()

    @Before fun hazirla() = YedekSunucu.sifirla()
    @After fun kapat() = senaryolariKapat()

    private val uygulama: Application = ApplicationProvider.getApplicationContext()

    // The host's part (Firebase delivering a message or a token) is a direct call under Robolectric.
    private fun mesajGelir(vararg veri: Pair<String, String>) =
        Robolectric.setupService(NysFirebaseMessagingService::class.java)
            .onMessageReceived(RemoteMessage.Builder("nys@fcm.googleapis.com").setData(mapOf(*veri)).build())

    @Test fun normalBildirimGosterilir() {
        mesajGelir("title" to "Yeni duyuru", "message" to "Çizelge yayınlandı")
        // single() also proves exactly one notification was posted.
        val bildirim = shadowOf(uygulama.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("nys_genel", bildirim.channelId)
        assertEquals("Yeni duyuru", bildirim.extras.getString(Notification.EXTRA_TITLE))
        // The saved Intent behind the tap action targets MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(bildirim.contentIntent).savedIntent.component?.className)
    }

    @Test fun kritikBildirimAlarmiSusturulur() {
        // The type is sent padded with spaces; the test still expects it to be treated as
        // critical.
        mesajGelir("title" to "Kod Mavi", "message" to "Acil servise gelin", "bildirim_tipi" to " KRITIK ")
        // Instead of posting a notification itself, the messaging service starts
        // KritikBildirimService; that Intent is reused below to build the service.
        val baslat = shadowOf(uygulama).nextStartedService
        assertEquals(KritikBildirimService::class.java.name, baslat.component?.className)

        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1; the Sustur intent is
        // later sent to the same instance as start id 2.
        val denetci = Robolectric.buildService(KritikBildirimService::class.java, baslat).create().startCommand(0, 1)
        val servis = shadowOf(denetci.get())
        val bildirim = servis.lastForegroundNotification
        val titresim = shadowOf(uygulama.getSystemService(VibratorManager::class.java)!!.defaultVibrator)
        assertEquals("nys_kritik", bildirim.channelId)
        assertEquals("Kod Mavi", bildirim.extras.getString(Notification.EXTRA_TITLE))
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away while the alarm runs.
        assertTrue(bildirim.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertTrue(titresim.isVibrating)

        val sustur = bildirim.actions.single { it.title == "Sustur" }
        // The action's PendingIntent is replayed into the running service, which must then stop
        // vibrating, stop itself and leave the foreground.
        denetci.withIntent(shadowOf(sustur.actionIntent).savedIntent).startCommand(0, 2)
        assertFalse(titresim.isVibrating)
        assertTrue(servis.isStoppedBySelf)
        assertTrue(servis.isForegroundStopped)
    }

    @Test fun yeniTokenSunucuyaGider() {
        uygulamayiBaslat(personelId = 1)
        kural.metniBekle("Ana Sayfa")
        Robolectric.setupService(NysFirebaseMessagingService::class.java).onNewToken("deneme-token")
        // The upload is awaited by polling YedekSunucu for up to 10 s until exactly one token row
        // exists, tied to P1001, person 1's code.
        kural.waitUntil(10_000) {
            val tokenlar = YedekSunucu.veri().optJSONArray("fcm_tokenlar")
            tokenlar != null && tokenlar.length() == 1 &&
                tokenlar.getJSONObject(0).let { it.getString("fcm_token") == "deneme-token" && it.getString("personel_nys_kodu") == "P1001" }
        }
    }
}
