package com.talvavio.nys.Notification

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import kotlin.io.use

suspend fun devirIslemYapIstek(
    client: OkHttpClient,
    devirId: Int,
    islem: Int,
    unreadCount: MutableState<Int>,
    gelenDevirlerDelegate: MutableState<List<PersonelDevirModel>>,
    servisBildirimleriDelegate: MutableState<List<PersonelBildirimModel>>,
    gelenTaleplerDelegate: MutableState<List<BildirimTalepModel>>,
    alertMessageDelegate: MutableState<String>,
    showAlertDelegate: MutableState<Boolean>
) {
    val json = JSONObject().apply {
        put("devir_id", devirId)
        put("islem", islem) // 1 onay, aksi halde ret
    }
    val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

    val request = Request.Builder()
        .url("https://panel.example/app/bildirimler/devir_islem.php")
        .post(body)
        .build()

    try {
        client.newCall(request).execute().use { response ->
            val resStr = response.body?.string() ?: "{}"
            val resJson = JSONObject(resStr)

            if (resJson.optString("status") == "success") {
                withContext(Dispatchers.Main) {
                    // Listeden sil
                    gelenDevirlerDelegate.value = gelenDevirlerDelegate.value.filter { it.id != devirId }
                    // Sayacı güncelle
                    val okunmamisServisBildirimSayisi = servisBildirimleriDelegate.value.count { it.durum == 0 }
                    unreadCount.value = gelenTaleplerDelegate.value.size + gelenDevirlerDelegate.value.size + okunmamisServisBildirimSayisi
                    alertMessageDelegate.value = if(islem == 1) "Devir başarıyla onaylandı." else "Devir reddedildi."
                    showAlertDelegate.value = true
                }
            }
        }
    } catch (e: Exception) {
        // İstek hataları kullanıcıya bildirilir; liste olduğu gibi kalır
        withContext(Dispatchers.Main) {
            alertMessageDelegate.value = "Sunucuya bağlanılamadı."
            showAlertDelegate.value = true
        }
    }
}
