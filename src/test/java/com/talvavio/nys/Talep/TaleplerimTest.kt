/*
 * Checks that Taleplerim lists only the logged-in person's leave requests and deletes one after
 * confirmation. Two requests are written beforehand with izinTalebiYaz: days 10 and 11 for P1001,
 * day 12 for P1002. Person 1 must see only the first; after deleting it, only P1002's request is
 * left in the stored table.
 */
package com.talvavio.nys.Talep

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.talvavio.nys.senaryolariKapat
import com.talvavio.nys.YedekSunucu
import com.talvavio.nys.menudenAc
import com.talvavio.nys.metniBekle
import com.talvavio.nys.uygulamayiBaslat
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class TaleplerimTest {
    @get:Rule val kural = createEmptyComposeRule()
    @Before fun hazirla() = YedekSunucu.sifirla()
    @After fun kapat() = senaryolariKapat()

    /**
     * The Turkish month name with its first letter capitalised under Turkish rules, matching the
     * list's heading.
     */
    private val ayAdi = LocalDate.now().month.getDisplayName(TextStyle.FULL, Locale("tr", "TR"))
        .replaceFirstChar { it.uppercase(Locale("tr", "TR")) }

    @Test fun taleplerimKisininTalepleriniListelerVeSiler() {
        izinTalebiYaz("P1001", 10, 11)
        izinTalebiYaz("P1002", 12)
        uygulamayiBaslat(personelId = 1)
        kural.menudenAc("Taleplerim")
        // The days follow the month as a bracketed list, e.g. [10, 11] for the first request.
        kural.metniBekle("$ayAdi[10, 11]")
        kural.onNodeWithText("$ayAdi[12]").assertDoesNotExist()

        kural.onNodeWithText("Sil").performClick()
        kural.metniBekle("Talebi Sil")
        // The confirmation dialog adds a second "Sil"; the last match is taken as the dialog's
        // button.
        kural.onAllNodesWithText("Sil").onLast().performClick()
        kural.metniBekle("Henüz oluşturduğunuz bir talep bulunmuyor.")
        val dizi = YedekSunucu.veri().getJSONArray("talepler")
        val kalan = (0 until dizi.length()).map { dizi.getJSONObject(it) }.filter { it.getString("tur") == "izin" }
        // Only the leave request from talep_eden_id 2 is left.
        assertEquals(listOf(2), kalan.map { it.getInt("talep_eden_id") })
    }
}
