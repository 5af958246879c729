/*
 * Checks the incoming requests screen: person 2 sees an empty list, and person 1 sees only the
 * swap addressed to them. Before launch, two swaps from P1002 are written straight to the endpoint
 * with sunucuyaYaz, one to P1001 and one to P1003; the app must then list P1001's note and hide
 * P1003's.
 */
package com.talvavio.nys.Talep

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.talvavio.nys.senaryolariKapat
import com.talvavio.nys.YedekSunucu
import com.talvavio.nys.menudenAc
import com.talvavio.nys.metniBekle
import com.talvavio.nys.uygulamayiBaslat
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GelenTaleplerTest {
    @get:Rule val kural = createEmptyComposeRule()
    @Before fun hazirla() = YedekSunucu.sifirla()
    @After fun kapat() = senaryolariKapat()

    @Test fun bosListe() {
        uygulamayiBaslat(personelId = 2)
        kural.menudenAc("Gelen Talepler")
        kural.metniBekle("Size gelen herhangi bir talep bulunmuyor.")
    }

    @Test fun yalnizcaKisiyeGelenDegisimTalepleriListelenir() {
        // Swaps are stored by the Team module's endpoint, as the app's swap sheet sends them.
        // Person 2's shift of day 8 against person 1's of day 1 and person 3's of day 2.
        for ((hedef, gun) in listOf("P1001" to 1, "P1003" to 2)) {
            // check fails the test with the whole reply when the endpoint does not answer success,
            // so a refused write cannot pass as an empty list.
            sunucuyaYaz(
                "https://api.example/app/talep/talep_ekle.php",
                JSONObject().put("servis_kodu", "SRV001").put("talep_eden_personel_kodu", "P1002")
                    .put("hedef_personel_kodu", hedef).put("talep_edilen_tarih", buAy(8))
                    .put("talep_edilen_vardiya_id", 1).put("hedef_tarih", buAy(gun))
                    .put("hedef_vardiya_id", 1).put("not_icerigi", "$hedef için")
            ).let { check(it.getString("status") == "success") { it } }
        }
        uygulamayiBaslat(personelId = 1)
        kural.menudenAc("Gelen Talepler")
        // Notes carry the target's code, so the note alone tells the two swaps apart.
        kural.metniBekle("Not: \"P1001 için\"")
        kural.metniBekle("Onayınızı Bekliyor")
        kural.onNodeWithText("Not: \"P1003 için\"").assertDoesNotExist()
    }
}
