/*
 * Drives the request cards on Talep ve Bildirimler as person 1 and checks both the sheets and the
 * talepler rows YedekSunucu records. kartiAc launches the app and opens a card, gunleriSecVeGonder
 * picks days and sends, and talepler filters the stored rows by tur. The last test skips the UI
 * and calls the send functions directly with OkHttp clients whose interceptors fail or answer 500,
 * checking the message each writes into its state.
 */
package com.talvavio.nys.Talep

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.talvavio.nys.Auth.UserSession
import com.talvavio.nys.arkaPlandaCalistir
import com.talvavio.nys.senaryolariKapat
import com.talvavio.nys.YedekSunucu
import com.talvavio.nys.menudenAc
import com.talvavio.nys.metniBekle
import com.talvavio.nys.uygulamayiBaslat
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A taller screen than Robolectric's default, so a half-open sheet shows its day row.
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner::class)
class TalepKartlariTest {
    @get:Rule val kural = createEmptyComposeRule()
    @Before fun hazirla() = YedekSunucu.sifirla()
    @After fun kapat() = senaryolariKapat()

    private fun kartiAc(kart: String) {
        uygulamayiBaslat(personelId = 1)
        kural.menudenAc("Talep ve Bildirimler")
        kural.metniBekle(kart)
        kural.onNodeWithText(kart).performScrollTo().performClick()
    }

    private fun gunleriSecVeGonder(vararg gunler: Int) {
        // Day cells sit in the sheet's scrolling rows; other numbers (the notification badge) don't.
        gunler.forEach { kural.onNode(hasText(it.toString()) and hasAnyAncestor(hasScrollAction())).performClick() }
        kural.onNodeWithText("Gönder").performClick()
    }

    private fun talepler(tur: String): List<JSONObject> {
        // Empty when there is no talepler table yet, as before any request is stored.
        val dizi = YedekSunucu.veri().optJSONArray("talepler") ?: return emptyList()
        return (0 until dizi.length()).map { dizi.getJSONObject(it) }.filter { it.optString("tur") == tur }
    }

    @Test fun degisimKartiKendisiDisindakiMesaiArkadaslariniListeler() {
        kartiAc("Nöbet Değişim Talebi")
        kural.metniBekle("Mehmet Demir")
        kural.onNodeWithText("Zeynep Kaya").assertExists()
        // The logged-in person is left out of the colleague list.
        kural.onNodeWithText("Ayşe Yılmaz").assertDoesNotExist()
    }

    @Test fun devretKartiKendisiDisindakiServisPersoneliniListelerVeSecileniAcar() {
        kartiAc("Nöbet Devret")
        kural.metniBekle("Zeynep Kaya")
        kural.onNodeWithText("Mehmet Demir").assertExists()
        kural.onNodeWithText("Ayşe Yılmaz").assertDoesNotExist()
        kural.onNodeWithText("Zeynep Kaya").performClick()
        // Picking a colleague opens the next step, which names them.
        kural.metniBekle("Zeynep Kaya adlı personele devredilecek nöbetinizi seçin.")
    }

    @Test fun boslukTalebiKurallariGosterirVeKaydedilir() {
        kartiAc("Boşluk Talebi İste")
        kural.metniBekle("Bir çizelge döneminde en fazla 3 gün boşluk talep edilebilir.")
        // Days 2 and 3 are within the limit of 3 and are stored in order as this month's
        // YYYY-MM-dd dates.
        gunleriSecVeGonder(2, 3)
        kural.metniBekle("Boşluk talebiniz başarıyla gönderildi.")
        assertEquals(listOf(buAy(2), buAy(3)), talepler("bosluk").single().getJSONArray("tarihler").let { d ->
            (0 until d.length()).map { d.getString(it) }
        })
    }

    @Test fun boslukSiniriniAsanTalepReddedilir() {
        kartiAc("Boşluk Talebi İste")
        kural.metniBekle("Bir çizelge döneminde en fazla 3 gün boşluk talep edilebilir.")
        // Four days exceed the limit of 3: the refusal is shown and no bosluk row is stored.
        gunleriSecVeGonder(1, 2, 3, 4)
        kural.metniBekle("Bu çizelge için en fazla 3 gün boşluk talep edebilirsiniz.")
        assertEquals(0, talepler("bosluk").size)
    }

    @Test fun izinTalebiIlkIzinTuruyleKaydedilir() {
        kartiAc("İzin Talebi Oluştur")
        kural.metniBekle("Yıllık İzin")
        gunleriSecVeGonder(4)
        kural.metniBekle("İzin talebiniz sorumluya iletildi.")
        val izin = talepler("izin").single()
        // The sheet's default leave type is stored with id 5.
        assertEquals(5, izin.getInt("izin_turu_id"))
        assertEquals(buAy(4), izin.getJSONArray("tarihler").getString(0))
    }

    @Test fun gonderilemeyenTalepBasariliGosterilmez() {
        val session = UserSession(ApplicationProvider.getApplicationContext())
        // The schedule item and state holders are built by hand, since the send functions take
        // them as arguments and write their outcome into mesaj and goster.
        val cizelge = CizelgeItem(1, "CZ1", "SRV001", "Bu ay", 2026, 12, "talep")
        val gunler = mutableStateOf(setOf(buAy(2)))
        val not = mutableStateOf("")
        val mesaj = mutableStateOf("")
        val goster = mutableStateOf(false)
        // No network.
        val agYok = OkHttpClient.Builder().addInterceptor { throw IOException("ağ yok") }.build()
        // Each call is run through arkaPlandaCalistir and mesaj is read after it returns.
        arkaPlandaCalistir { sendBoslukTalebi(agYok, session, cizelge, gunler, not, mesaj, goster) }
        assertEquals("Sunucuya bağlanılamadı.", mesaj.value)
        // Cleared so the next assertion cannot pass on the previous message.
        mesaj.value = ""
        arkaPlandaCalistir { sendIzinTalebi(agYok, session, cizelge, IzinVardiyaItem(5, "izin", "Yıllık İzin", "Yıllık İzin"), gunler, not, mesaj, goster) }
        assertEquals("Sunucuya bağlanılamadı.", mesaj.value)
        // The server refuses with an error status and a body without a message.
        val sunucuHatasi = OkHttpClient.Builder().addInterceptor {
            // A 500 reply whose body is an empty JSON object: with no message to show, the text
            // falls back to the status code.
            Response.Builder().request(it.request()).protocol(Protocol.HTTP_1_1).code(500).message("Hata")
                .body("{}".toResponseBody()).build()
        }.build()
        arkaPlandaCalistir { raporuGonder(sunucuHatasi, session, cizelge, gunler, mutableStateOf(false), not, mesaj, goster) }
        assertEquals("Sunucu hatası: 500", mesaj.value)
    }
}
