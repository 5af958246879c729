package com.talvavio.nys.Notification

import com.google.gson.Gson
import com.talvavio.nys.Auth.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The person's three notification sources as the server sent them.
 */
class BildirimListeleri(
    val servisBildirimleri: List<PersonelBildirimModel>,
    val gelenTalepler: List<BildirimTalepModel>,
    val gelenDevirler: List<PersonelDevirModel>
) {
    // Same count the actions keep in unreadCount: every incoming talep and devir, and the unread
    // service notifications.
    val okunmamisSayisi: Int
        get() = gelenTalepler.size + gelenDevirler.size + servisBildirimleri.count { it.durum == 0 }
}

/**
 * Fetches service notifications, incoming swap requests and incoming handovers on the IO
 * dispatcher. A reply whose status is not "success" throws, so the caller can show an error.
 */
suspend fun bildirimleriGetir(client: OkHttpClient, session: UserSession): BildirimListeleri {
    val govde = JSONObject().apply {
        put("personel_nys_kodu", session.personelNysKodu)
        put("servis_nys_kodu", session.servisNysKodu)
    }.toString()

    return withContext(Dispatchers.IO) {
        val gson = Gson()

        fun getir(dosya: String): String {
            val request = Request.Builder()
                .url("https://api.example/app/bildirimler/$dosya")
                .post(govde.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
            return client.newCall(request).execute().use { it.body?.string() ?: "{}" }
        }

        val servis = gson.fromJson(getir("servis_bildirimleri.php"), PersonelBildirimResponse::class.java)
        val talepler = gson.fromJson(getir("gelen_degisim_talepleri.php"), BildirimResponse::class.java)
        val devirler = gson.fromJson(getir("gelen_devirler.php"), DevirResponse::class.java)

        if (listOf(servis.status, talepler.status, devirler.status).any { it != "success" }) {
            throw IllegalStateException("Bildirimler alınamadı.")
        }

        // data may be null even on success; that is shown as an empty list.
        BildirimListeleri(servis.data.orEmpty(), talepler.data.orEmpty(), devirler.data.orEmpty())
    }
}
