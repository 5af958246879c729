package com.talvavio.nys.Talep

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.time.LocalDate

/** Day [gun] of the current month as the server's schedule names it ("YYYY-MM-dd"). */
internal fun buAy(gun: Int): String = LocalDate.now().withDayOfMonth(gun).toString()

/** Posts a request body the app would send, straight to the stub server; returns its reply. */
internal fun sunucuyaYaz(url: String, govde: JSONObject): JSONObject {
    val istek = Request.Builder().url(url)
        .post(govde.toString().toRequestBody("application/json; charset=utf-8".toMediaType())).build()
    return OkHttpClient().newCall(istek).execute().use { JSONObject(it.body!!.string()) }
}

internal fun izinTalebiYaz(personelNysKodu: String, vararg gunler: Int): JSONObject = sunucuyaYaz(
    "https://api.example/app/talep/izin_talep.php",
    JSONObject().put("servis_kodu", "SRV001").put("cizelge_nys_kodu", "CZ1")
        .put("personel_nys_kodu", personelNysKodu).put("vardiya_id", 5)
        .put("tarihler", org.json.JSONArray(gunler.map { buAy(it) })).put("not_icerigi", "")
)
