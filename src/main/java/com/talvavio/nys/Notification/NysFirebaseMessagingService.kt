/*
 * Handles Firebase Cloud Messaging callbacks: it registers refreshed tokens with a server and
 * turns incoming messages into either a foreground service start or a standard notification.
 * onNewToken reads the session from shared preferences and forwards the token only for a logged-in
 * user whose personelNysKodu is not blank. The upload runs on its own thread. onMessageReceived
 * resolves the title and text, then routes on bildirim_tipi. kritikBildirimBaslat falls back to
 * bildirimGoster when the service cannot start, so the message is still shown.
 */
package com.talvavio.nys.Notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.talvavio.nys.MainActivity
import com.talvavio.nys.R
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class NysFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        Log.d("NYS_FIREBASE", "Yeni FCM token oluşturuldu.")

        // Without a stored session the new token is only logged and not kept, and nothing in this
        // class sends it later.
        val prefs = getSharedPreferences("NysUserSessionPrefs", Context.MODE_PRIVATE)
        val isLoggedIn = prefs.getBoolean("isLoggedIn", false)
        val personelNysKodu = prefs.getString("personelNysKodu", "") ?: ""

        if (isLoggedIn && personelNysKodu.isNotBlank()) {
            fcmTokenSunucuyaGonder(
                personelNysKodu = personelNysKodu,
                token = token
            )
        } else {
            Log.d("NYS_FCM_DB", "Kullanıcı giriş yapmamış. Yeni token şimdilik sunucuya gönderilmedi.")
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        // Data payload keys win over the notification payload, so a message carrying both uses
        // data["title"]. A message with neither gets the title "NYS".
        val baslik = message.data["title"]
            ?: message.notification?.title
            ?: "NYS"

        val mesaj = message.data["message"]
            ?: message.notification?.body
            ?: "Yeni bildiriminiz var."

        // The value is normalised before the comparison, so " Kritik " becomes "kritik" and takes
        // the foreground-service path. A missing key counts as "normal".
        val bildirimTipi = message.data["bildirim_tipi"]
            ?.trim()
            ?.lowercase()
            ?: "normal"

        Log.d("NYS_FIREBASE", "Bildirim tipi: $bildirimTipi")

        if (bildirimTipi == "kritik") {
            kritikBildirimBaslat(
                baslik = baslik,
                mesaj = mesaj
            )
        } else {
            bildirimGoster(
                baslik = baslik,
                mesaj = mesaj
            )
        }
    }

    private fun kritikBildirimBaslat(
        baslik: String,
        mesaj: String
    ) {
        // Title and text travel to the service as the "baslik" and "mesaj" extras.
        val intent = Intent(this, KritikBildirimService::class.java).apply {
            putExtra("baslik", baslik)
            putExtra("mesaj", mesaj)
        }

        try {
            // Starting a foreground service can throw, for example under background-start limits.
            // The failure is logged, and the message is shown as a normal notification instead.
            ContextCompat.startForegroundService(this, intent)
        } catch (e: Exception) {
            Log.e("NYS_KRITIK", "Kritik bildirim servisi başlatılamadı.", e)
            bildirimGoster(baslik = baslik, mesaj = mesaj)
        }
    }

    private fun fcmTokenSunucuyaGonder(
        personelNysKodu: String,
        token: String
    ) {
        // Network I/O is not allowed on the main thread, so the request runs on a plain background
        // thread. The outcome is only logged, and nothing retries on failure.
        Thread {
            var connection: HttpURLConnection? = null

            try {
                val url = URL(
                    "https://api.example/app/bildirimler/fcm_token_kaydet.php"
                )

                connection = (url.openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    doInput = true
                    doOutput = true
                    useCaches = false
                    connectTimeout = 15000
                    readTimeout = 15000
                    setRequestProperty(
                        "Content-Type",
                        "application/json; charset=utf-8"
                    )
                    setRequestProperty("Accept", "application/json")
                }

                val cihazAdi = "${Build.MANUFACTURER} ${Build.MODEL}"

                // The body is one JSON object holding the user code, the token, a fixed "android"
                // platform and the device name.
                val json = JSONObject().apply {
                    put("personel_nys_kodu", personelNysKodu)
                    put("fcm_token", token)
                    put("platform", "android")
                    put("cihaz_adi", cihazAdi)
                }

                val body = json
                    .toString()
                    .toByteArray(Charsets.UTF_8)

                // The declared length is the UTF-8 byte count, not the character count. A
                // non-ASCII character such as "ş" takes two bytes, so using the string length
                // would cut the body short.
                connection.setFixedLengthStreamingMode(body.size)

                connection.outputStream.use { outputStream ->
                    outputStream.write(body)
                    outputStream.flush()
                }

                val code = connection.responseCode

                // 2xx responses are read from inputStream and all others from errorStream, which
                // can be null. Any null ends as an empty string.
                val responseText =
                    if (code in 200..299) {
                        connection.inputStream
                    } else {
                        connection.errorStream
                    }?.bufferedReader(Charsets.UTF_8)?.use {
                        it.readText()
                    } ?: ""

                Log.d("NYS_FCM_DB", "Token güncelleme HTTP CODE: $code")
                Log.d("NYS_FCM_DB", "Token güncelleme cevabı: $responseText")

            } catch (e: Exception) {
                Log.e("NYS_FCM_DB", "Yeni FCM token sunucuya gönderilemedi.", e)
            } finally {
                // Running in finally releases the connection even when the write or the read
                // throws.
                connection?.disconnect()
            }
        }.start()
    }

    private fun bildirimGoster(
        baslik: String,
        mesaj: String
    ) {
        val channelId = "nys_genel"

        val notificationManager =
            getSystemService(NotificationManager::class.java)!!

        // Notification channels exist only from API 26. Creating a channel again with the same id
        // does not change its importance, so repeating this for every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "NYS Bildirimleri",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Nöbet Yönetim Sistemi bildirimleri"
            }

            notificationManager.createNotificationChannel(channel)
        }

        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // to MainActivity. FLAG_IMMUTABLE is mandatory when targeting API 31 or later.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or
                    PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(
            this,
            channelId
        )
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(baslik)
            .setContentText(mesaj)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(mesaj)
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        // The id is the current time in milliseconds truncated to Int, so a new notification does
        // not replace earlier ones. Only two notifications posted in the same millisecond share an
        // id.
        notificationManager.notify(
            System.currentTimeMillis().toInt(),
            notification
        )
    }
}
