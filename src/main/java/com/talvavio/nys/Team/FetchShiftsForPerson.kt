/*
 * Builds a JSON request from the session's service code and the given person code, posts it with
 * OkHttp, turns each entry of the response's "data" array into a ShiftItem, and passes the list to
 * onResult on the main dispatcher. Because execute() blocks, the caller's coroutine context
 * decides which thread waits on the network.
 */
package com.talvavio.nys.Team

import com.talvavio.nys.Auth.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import com.talvavio.nys.Schedule.metinVeyaNull
import org.json.JSONObject

suspend fun fetchShiftsForPerson(
    client: OkHttpClient,
    session: UserSession,
    nys: String,
    pId: Int?,
    onResult: (List<ShiftItem>) -> Unit
) {
    val json = JSONObject().apply {
        put("servis_nys_kodu", session.servisNysKodu)
        put("personel_nys_kodu", nys)
        // The personel_id key is sent only when pId is non-null, so a null id leaves the request
        // keyed by codes alone.
        if (pId != null) put("personel_id", pId)
    }
    val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
    val request = Request.Builder()
        .url("https://shifts.example/app/nobetleri_cek.php")
        .post(body).build()

    // Any failure while calling or parsing reports an empty list
    try {
        client.newCall(request).execute().use { resp ->
            val raw = resp.body?.string() ?: "{}"
            val root = JSONObject(raw)
            val arr = root.optJSONArray("data")
            val list = mutableListOf<ShiftItem>()
            // Absent or non-array "data" yields an empty list rather than an exception.
            if (arr != null) {
                for (i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    // Absent fields become "" or 0 through optString/optInt.
                    list.add(ShiftItem(
                        tarih = obj.optString("tarih"),
                        vardiyaId = obj.optInt("vardiya_id"),
                        saatAraligi = obj.optString("saat_araligi"),
                        saatSayisi = obj.optInt("saat_sayisi"),
                        cssClass = metinVeyaNull(obj, "css_class"),
                        vardiyaTipi = metinVeyaNull(obj, "vardiya_tipi")
                    ))
                }
            }
            withContext(Dispatchers.Main) { onResult(list) }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { onResult(emptyList()) }
    }
}
