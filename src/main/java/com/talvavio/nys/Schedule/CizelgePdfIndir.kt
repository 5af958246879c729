/*
 * Requests the PDF for a service, year and month, streams the response body into a file and
 * returns that file. A non-success status, a missing body or any exception ends in null.
 */
package com.talvavio.nys.Schedule

import android.content.Context
import android.os.Environment
import java.io.File
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads the month's schedule PDF the server makes into the app's Downloads folder; returns
 * the file, or null when the download failed.
 */
suspend fun cizelgePdfIndir(context: Context, client: OkHttpClient, servisKodu: String, yil: Int, ay: Int): File? =
    withContext(Dispatchers.IO) {
        try {
            val url = "https://schedule.example/app/cizelge/cizelge_pdf.php" +
                    "?servis_kodu=${URLEncoder.encode(servisKodu, "UTF-8")}&yil=$yil&ay=$ay"
            client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) return@withContext null
                // Falls back to internal app storage when external app storage is not available.
                val klasor = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
                // The month is zero-padded, e.g. service A1, 2024, 3 gives cizelge_A1_2024_03.pdf;
                // a second download of the same month writes over that file.
                val dosya = File(klasor, "cizelge_${servisKodu}_${yil}_%02d.pdf".format(ay))
                body.byteStream().use { girdi -> dosya.outputStream().use { girdi.copyTo(it) } }
                dosya
            }
        } catch (e: Exception) {
            null
        }
    }
