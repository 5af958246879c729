package com.talvavio.nys.Auth

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import org.json.JSONObject

// Bağlantı ve okuma zaman aşımı süreleri
private const val FCM_LOGOUT_BAGLANTI_TIMEOUT_MS = 15_000
private const val FCM_LOGOUT_OKUMA_TIMEOUT_MS = 15_000

/**
 * Cihazdan çıkış işlemini tamamlar.
 *
 * Bu fonksiyon önce Firebase'ten güncel FCM token bilgisini alır.
 * Daha sonra aldığı token değerini sunucudaki ayrı bir PHP dosyasına gönderir.
 *
 * Ağ isteği ayrı bir arka plan thread'i içinde çalıştırılır.
 *
 * İstek tamamlanmış olsa hata alınsa bile işlem sonunda kullanıcı
 * [com.talvavio.nys.Auth.UserSession.logout] fonksiyonu çağrılarak oturumundan çıkarılır.
 *
 * @param session Uygulama içinde kullanıcı oturum bilgilerini yöneten sınıf.
 */
fun cihazdanCikisYap(session: UserSession) {
    // Every path ends in session.logout(): token failure, blank token, and any outcome of the
    // network request.
    FirebaseMessaging.getInstance()
        .token
        .addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.e("NYS_FCM_LOGOUT", "FCM token alınamadı.", task.exception)
                session.logout()
                return@addOnCompleteListener
            }

            val token = task.result

            // A null or blank token skips the server request and logs out at once.
            if (token.isNullOrBlank()) {
                session.logout()
                return@addOnCompleteListener
            }

            // Ağ isteği arka plan thread'inde yapılır.
            thread {
                // Declared outside try so finally can disconnect. It stays null if opening the
                // connection throws.
                var baglanti: HttpURLConnection? = null

                try {
                    baglanti = (URL("https://api.example/app/bildirimler/fcm_token_pasif.php")
                        .openConnection() as HttpURLConnection).apply {
                        requestMethod = "POST"

                        doInput = true
                        doOutput = true
                        useCaches = false

                        // Each limit is 15 s, so a stalled server can delay logout by about 30 s.
                        connectTimeout = FCM_LOGOUT_BAGLANTI_TIMEOUT_MS
                        readTimeout = FCM_LOGOUT_OKUMA_TIMEOUT_MS

                        setRequestProperty(
                            "Content-Type",
                            "application/json; charset=utf-8"
                        )
                        setRequestProperty("Accept", "application/json")
                    }

                    val gonderilecekJson = JSONObject().apply {
                        put("fcm_token", token)
                    }

                    val govde = gonderilecekJson.toString().toByteArray(Charsets.UTF_8)

                    // Length is the UTF-8 byte count, not the character count. For example, "ı" is
                    // one character but two bytes.
                    baglanti.setFixedLengthStreamingMode(govde.size)

                    baglanti.outputStream.use { gidisAkisi ->
                        gidisAkisi.write(govde)
                        gidisAkisi.flush()
                    }

                    val httpKodu = baglanti.responseCode

                    // Non-2xx replies are read from errorStream, which may be null. A null stream
                    // gives an empty string through orEmpty().
                    val yanitAkisi = if (httpKodu in 200..299) {
                        baglanti.inputStream
                    } else {
                        baglanti.errorStream
                    }

                    val sunucuCevabi = yanitAkisi
                        ?.bufferedReader(Charsets.UTF_8)
                        ?.use { reader -> reader.readText() }
                        .orEmpty()

                    Log.d("NYS_FCM_LOGOUT", "HTTP CODE: $httpKodu")
                    Log.d("NYS_FCM_LOGOUT", "SUNUCU CEVABI: $sunucuCevabi")

                } catch (e: Exception) {
                    Log.e("NYS_FCM_LOGOUT", "Cihaz tokenı pasif yapılamadı.", e)
                } finally {
                    // Runs after success, an HTTP error or an exception, so logout always follows
                    // the attempt.
                    baglanti?.disconnect()

                    // Logout işlemi ana thread üzerinde yapılır.
                    Handler(Looper.getMainLooper()).post {
                        session.logout()
                    }
                }
            }
        }
}
