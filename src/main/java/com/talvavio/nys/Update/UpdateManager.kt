/*
 * Updating takes two steps that the caller runs in order. checkUpdate reads version JSON from the
 * server and returns an UpdateInfo only for a newer version code. That result is then passed to
 * downloadAndInstall. It streams the APK into the cache directory, reporting progress, then hands
 * the file to the system installer through a FileProvider content URI. One OkHttpClient is shared
 * by both calls.
 */
package com.talvavio.nys.Update

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.talvavio.nys.BuildConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * Sunucudaki en yeni sürümü sorar, APK'yı indirip sistemin paket yükleyicisine verir.
 */
object UpdateManager {
    private const val SURUM_URL = "https://api.example/app/guncelleme/surum.php"
    /**
     * A single client is kept for the object's lifetime, so both requests share its connection
     * pool.
     */
    private val client = OkHttpClient()

    /**
     * Sunucudaki sürüm uygulamanınkinden yeniyse onu, değilse ya da sorulamazsa null döner.
     */
    suspend fun checkUpdate(context: Context): UpdateInfo? = withContext(Dispatchers.IO) {
        // Network errors, a body that is not JSON and any other exception all end as null, the
        // same result as "no update".
        try {
            client.newCall(Request.Builder().url(SURUM_URL).get().build()).execute().use { response ->
                val json = JSONObject(response.body?.string() ?: "{}")
                val update = UpdateInfo(
                    versionCode = json.optInt("versionCode"),
                    versionName = json.optString("versionName"),
                    apkUrl = json.optString("apkUrl"),
                    zorunlu = json.optBoolean("zorunlu"),
                    aciklama = json.optString("aciklama")
                )
                // For example, a server code of 42 against an app code of 41 returns the update. A
                // server code of 41 returns null.
                if (update.versionCode > BuildConfig.VERSION_CODE) update else null
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Starts at once and returns; the download runs on IO and every callback is called on Main.
     * Progress is a percentage (0-100); onError ends the attempt.
     */
    fun downloadAndInstall(
        context: Context,
        update: UpdateInfo,
        onProgress: (Int) -> Unit,
        onStatus: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        // The call returns at once; all work and error handling happen inside this coroutine.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                withContext(Dispatchers.Main) { onStatus("İndiriliyor...") }
                // For example, versionName "2.1" gives cache/guncelleme/nys-2.1.apk. Downloading
                // the same version again overwrites that file.
                val dosya = File(context.cacheDir, "guncelleme/nys-${update.versionName}.apk")
                dosya.parentFile?.mkdirs()
                client.newCall(Request.Builder().url(update.apkUrl).get().build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Sunucu yanıtı ${response.code}")
                    val body = response.body ?: throw IOException("Boş yanıt")
                    // contentLength() is -1 when the server sends no length. The percentage then
                    // stays 0 until the final 100.
                    val toplam = body.contentLength()
                    var inen = 0L
                    // Starting at -1 guarantees the first chunk reports a value, even 0.
                    var sonYuzde = -1
                    body.byteStream().use { giris ->
                        dosya.outputStream().use { cikis ->
                            val tampon = ByteArray(8192)
                            while (true) {
                                val okunan = giris.read(tampon)
                                if (okunan < 0) break
                                cikis.write(tampon, 0, okunan)
                                inen += okunan
                                // Long arithmetic avoids overflow before the division. For
                                // example, 500_000 of 2_000_000 bytes gives 25.
                                val yuzde = if (toplam > 0) (inen * 100 / toplam).toInt() else 0
                                // Only changed percentages switch to Main, so there are at most
                                // about 101 callbacks rather than one per 8 KB chunk.
                                if (yuzde != sonYuzde) {
                                    sonYuzde = yuzde
                                    withContext(Dispatchers.Main) { onProgress(yuzde) }
                                }
                            }
                        }
                    }
                }
                // This runs after the use blocks have closed both streams, so the installer sees
                // the complete file.
                withContext(Dispatchers.Main) {
                    onProgress(100)
                    onStatus("Kurulum başlatılıyor...")
                    yukleyiciyiAc(context, dosya)
                }
            } catch (e: Exception) {
                // The installer launch is inside the same try, so a failure there is also reported
                // through onError.
                withContext(Dispatchers.Main) {
                    onError("Güncelleme indirilemedi: ${e.message ?: "bilinmeyen hata"}")
                }
            }
        }
    }

    // Hands the downloaded file to the system installer through the app's FileProvider.
    private fun yukleyiciyiAc(context: Context, dosya: File) {
        // getUriForFile throws unless the manifest declares this authority with a path that covers
        // the cache subdirectory.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", dosya)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // NEW_TASK lets a non-Activity context start the installer. The read grant lets the
            // installer open the content URI.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(intent)
    }
}
