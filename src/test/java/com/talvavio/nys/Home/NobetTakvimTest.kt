/*
 * Tests the button that copies the month's shifts into the phone calendar. SahteTakvim is
 * registered as the calendar provider and counts the inserted events. Those are compared with
 * personnel 1's shifts for the current month in YedekSunucu's data, first after a click and again
 * after a restart with nothing left to add. Other tests deny the calendar permission through the
 * shadow activity, and hide the button with its X, which the server stores.
 */
package com.talvavio.nys.Home

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CalendarContract
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.talvavio.nys.senaryolariKapat
import com.talvavio.nys.YedekSunucu
import com.talvavio.nys.metniBekle
import com.talvavio.nys.uygulamayiBaslat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The phone's calendar, faked for the tests: one writable calendar and its events in SQLite. */
class SahteTakvim : ContentProvider() {
    /**
     * The database lives in memory because SQLiteDatabase.create(null) is used, so it exists only
     * as long as this provider instance.
     */
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_access_level INTEGER, visible INTEGER)")
        // Calendar row 1 is the only calendar, and it is visible.
        db.execSQL("INSERT INTO calendars VALUES (1, 700, 1)")
        db.execSQL(
            "CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, dtstart INTEGER, dtend INTEGER, " +
                "title TEXT, description TEXT, eventTimezone TEXT, hasAlarm INTEGER)"
        )
        return true
    }

    fun olaySayisi() = DatabaseUtils.queryNumEntries(db, "events").toInt()
    /**
     * The table name comes from the URI's last path segment, so the calendars and events content
     * URIs map to these two tables. The selection and sort order are passed on, and grouping is
     * ignored.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
        db.query(uri.lastPathSegment!!, p, s, a, null, null, o)
    /**
     * Returns the URI with the new row id. SQLiteDatabase.insert gives -1 when the row is
     * rejected.
     */
    override fun insert(uri: Uri, v: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insert(uri.lastPathSegment!!, null, v))
    override fun getType(uri: Uri): String? = null
    /**
     * Delete and update change nothing and report 0 rows.
     */
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class NobetTakvimTest {
    @get:Rule val kural = createEmptyComposeRule()
    @Before fun hazirla() = YedekSunucu.sifirla()
    @After fun kapat() = senaryolariKapat()

    private val buton = "Nöbetlerimi Takvime Ekle"
    private val eklendi = "Nöbetleriniz telefon takvimine eklendi"

    @Test
    fun eksikNobetleriEklerSonraHepsiEkliGorur() {
        // Both calendar permissions are granted up front, so no permission request comes in the
        // way.
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        // setupContentProvider creates the provider under the calendar authority and returns the
        // instance, so its row count can be read.
        val takvim = Robolectric.setupContentProvider(SahteTakvim::class.java, CalendarContract.AUTHORITY)
        val senaryo = uygulamayiBaslat(personelId = 1)
        kural.metniBekle(buton)
        kural.onNodeWithText(buton).performScrollTo().performClick()
        kural.metniBekle(eklendi)
        // "yyyy-MM-" with Locale.US gives a prefix such as "2024-05-" that matches tarih strings
        // in the current month.
        val ay = SimpleDateFormat("yyyy-MM-", Locale.US).format(Date())
        val nobetler = YedekSunucu.veri().getJSONArray("nobetler")
        val beklenen = (0 until nobetler.length()).map { nobetler.getJSONObject(it) }
            .count { it.getInt("personel_id") == 1 && it.getString("tarih").startsWith(ay) }
        assertEquals(beklenen, takvim.olaySayisi())

        // Opened again with every shift already in the calendar: nothing to add.
        senaryo.close()
        uygulamayiBaslat(personelId = 1)
        // The message appears here without a new click.
        kural.metniBekle(eklendi)
        assertEquals(beklenen, takvim.olaySayisi())
    }

    @Test
    fun takvimIzniVerilmezseUyarir() {
        val senaryo = uygulamayiBaslat(personelId = 1)
        kural.metniBekle(buton)
        kural.onNodeWithText(buton).performScrollTo().performClick()
        // Lets the click finish so the permission request is recorded before it is read.
        kural.waitForIdle()
        senaryo.onActivity { a ->
            val istek = shadowOf(a).lastRequestedPermission
            // Answers the recorded request with PERMISSION_DENIED for each permission it asked
            // for.
            a.onRequestPermissionsResult(
                istek.requestCode, istek.requestedPermissions,
                IntArray(istek.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
            )
        }
        kural.metniBekle("takvim izni gereklidir")
    }

    @Test
    fun xButonuSunucudaGizler() {
        uygulamayiBaslat(personelId = 1)
        kural.metniBekle(buton)
        kural.onNodeWithContentDescription("Takvim butonunu gizle").performScrollTo().performClick()
        kural.waitUntil(10_000) { kural.onAllNodesWithText(buton).fetchSemanticsNodes().isEmpty() }
        // getJSONObject throws if ayarlar or P1001 is missing, so this also requires the setting
        // to have been stored.
        assertEquals(0, YedekSunucu.veri().getJSONObject("ayarlar").getJSONObject("P1001").getInt("takvim_buton"))
    }
}
