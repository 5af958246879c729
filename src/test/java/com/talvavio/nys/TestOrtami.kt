package com.talvavio.nys

import android.content.Context
import android.os.Looper
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.talvavio.nys.Auth.UserSession
import org.json.JSONObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/**
 * The replacement server (stubs/sunucu.py) for the tests: started once per test run on
 * 127.0.0.1:443 and :80, reset to its starting data before each test.
 */
object YedekSunucu {
    private val kok = System.getProperty("nys.kok") ?: "."
    private val stubs = System.getProperty("nys.stubs") ?: "$kok/target/stubs"

    private fun calisiyorMu(): Boolean = try {
        Socket().use { it.connect(InetSocketAddress("127.0.0.1", 443), 200) }
        true
    } catch (_: Exception) {
        false
    }

    @Synchronized
    fun sifirla() {
        if (!calisiyorMu()) {
            File("$stubs/outbox.txt").delete()
            val surec = ProcessBuilder(
                "python3", "$kok/stubs/sunucu.py", "--sertifika", stubs, "--outbox", "$stubs/outbox.txt"
            ).redirectErrorStream(true).redirectOutput(File("$stubs/sunucu.log")).start()
            Runtime.getRuntime().addShutdownHook(Thread { surec.destroy(); surec.waitFor() })
            val son = System.currentTimeMillis() + 15_000
            while (!calisiyorMu()) {
                check(surec.isAlive && System.currentTimeMillis() < son) { File("$stubs/sunucu.log").readText() }
                Thread.sleep(100)
            }
        }
        istek("/__sifirla", "POST")
    }

    fun istek(yol: String, yontem: String = "GET", govde: String? = null): String {
        val baglanti = URL("http://api.example$yol").openConnection() as java.net.HttpURLConnection
        baglanti.requestMethod = yontem
        if (govde != null) {
            baglanti.doOutput = true
            baglanti.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            baglanti.outputStream.use { it.write(govde.toByteArray()) }
        }
        return baglanti.inputStream.bufferedReader().use { it.readText() }
    }

    /** The server's current state. */
    fun veri(): JSONObject = JSONObject(istek("/__veri"))

    /** Mail the server has sent (its outbox), oldest first. */
    fun postalar(): List<JSONObject> {
        val dizi = veri().optJSONArray("_giden_postalar") ?: return emptyList()
        return (0 until dizi.length()).map { dizi.getJSONObject(it) }
    }
}

/**
 * Starts the app from MainActivity. With a personelId the person of the server's data is logged
 * in first, as a successful login would have saved them.
 */
fun uygulamayiBaslat(personelId: Int? = null): ActivityScenario<MainActivity> {
    val context = ApplicationProvider.getApplicationContext<Context>()
    arayuzDagiticisiniUyandir()
    // The host's part: Android runs Firebase's init provider when the app's process starts. Each
    // test has a new application, so the previous test's Firebase app goes first.
    FirebaseApp.getApps(context).forEach { it.delete() }
    Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.talvavio.nys.firebaseinitprovider")
    if (personelId != null) {
        val kisiler = YedekSunucu.veri().getJSONArray("personeller")
        val kisi = (0 until kisiler.length()).map { kisiler.getJSONObject(it) }.first { it.getInt("id") == personelId }
        UserSession(context).saveLoginSession(
            kisi.getInt("id"), kisi.getInt("durum"), kisi.getString("ad") + " " + kisi.getString("soyad"),
            kisi.getString("personel_nys_kodu"), kisi.getString("servis_nys_kodu"),
            kisi.getString("e_posta"), kisi.getString("telefon")
        )
    }
    return ActivityScenario.launch(MainActivity::class.java).also { acikSenaryolar.add(it) }
}

/**
 * Robolectric empties the main looper between tests. A state write on a background thread after a
 * test's last idle leaves Compose's AndroidUiDispatcher.Main marked as having a dispatch posted that
 * was dropped; it then never posts again in this JVM, Compose's snapshot manager sends no more apply
 * notifications, and a change made on Dispatchers.Main is never recomposed (AppNotIdleException in
 * every later test of the class). Clearing the two marks lets a new dispatch post and run what waits.
 */
private fun arayuzDagiticisiniUyandir() {
    val dagitici = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    val alan = { ad: String -> AndroidUiDispatcher::class.java.getDeclaredField(ad).apply { isAccessible = true } }
    synchronized(alan("lock").get(dagitici)) {
        listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch").forEach { alan(it).setBoolean(dagitici, false) }
    }
    dagitici.dispatch(EmptyCoroutineContext, Runnable {})
}

private val acikSenaryolar = mutableListOf<ActivityScenario<MainActivity>>()

/** Closes the activities a test started, so that nothing of theirs runs on into the next test. */
fun senaryolariKapat() {
    acikSenaryolar.forEach { it.close() }
    acikSenaryolar.clear()
}

/** Waits until a node whose text contains [metin] is shown. */
fun ComposeTestRule.metniBekle(metin: String, sure: Long = 20_000) {
    waitUntil(sure) { onAllNodesWithText(metin, substring = true).fetchSemanticsNodes().isNotEmpty() }
}

/** Opens a screen from the main screen's menu. */
fun ComposeTestRule.menudenAc(ekran: String) {
    onNodeWithContentDescription("Men\u00fc").performClick()
    waitForIdle()
    onNodeWithText(ekran).performScrollTo().performClick()
    waitForIdle()
}

/** Runs a request helper on an IO thread, as the screens do, running its Main parts meanwhile. */
fun arkaPlandaCalistir(istek: suspend () -> Unit) {
    val gorev = CoroutineScope(Dispatchers.IO).launch { istek() }
    while (!gorev.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
