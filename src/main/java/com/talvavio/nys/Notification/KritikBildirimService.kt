/*
 * Shows an ongoing alarm notification and keeps a looping sound and vibration running until told
 * to stop. A start command carrying ACTION_DURDUR tears everything down. Any other start builds a
 * notification from the optional title and message, moves the service to the foreground under one
 * fixed ID, then runs alarmBaslat. The notification's Sustur action sends ACTION_DURDUR back to
 * this same service. The mediaPlayer field is the state shared by the start path, the stop path
 * and onDestroy.
 */
package com.talvavio.nys.Notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.IBinder
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.core.app.NotificationCompat
import com.talvavio.nys.MainActivity
import com.talvavio.nys.R

class KritikBildirimService : Service() {

    /**
     * Null whenever no alarm is playing; alarmBaslat sets it and both stop paths clear it.
     */
    private var mediaPlayer: MediaPlayer? = null

    companion object {
        const val CHANNEL_ID = "nys_kritik"
        const val NOTIFICATION_ID = 90001
        const val ACTION_DURDUR = "com.talvavio.nys.notification.ACTION_KRITIK_DURDUR"
        const val EXTRA_BASLIK = "baslik"
        const val EXTRA_MESAJ = "mesaj"
    }

    override fun onCreate() {
        super.onCreate()
        bildirimKanaliOlustur()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // Kullanıcı bildirimdeki Sustur butonuna bastıysa sesi kapat ve servisten çık.
        if (intent?.action == ACTION_DURDUR) {
            alarmiDurdur()
            return START_NOT_STICKY
        }

        // A missing intent or missing extras fall back to fixed Turkish defaults, so a bare start
        // still shows text.
        val baslik = intent?.getStringExtra(EXTRA_BASLIK) ?: "NYS Kritik Uyarı"
        val mesaj = intent?.getStringExtra(EXTRA_MESAJ) ?: "Önemli bir bildiriminiz var."

        val notification = kritikBildirimOlustur(baslik, mesaj)

        // Runs before alarmBaslat so the service is already foreground while the alarm plays; on a
        // repeat start it only refreshes the notification text under the same ID.
        startForeground(NOTIFICATION_ID, notification)
        alarmBaslat()

        // The system will not recreate the service after its process is killed, so the alarm never
        // resumes by itself.
        return START_NOT_STICKY
    }

    private fun bildirimKanaliOlustur() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "NYS Kritik Uyarılar",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Acil ve kritik NYS bildirimleri"
                enableVibration(true)
                // The channel plays no sound of its own; the audible alarm comes only from the
                // MediaPlayer loop.
                setSound(null, null)
            }

            val manager = getSystemService(NotificationManager::class.java)!!
            manager.createNotificationChannel(channel)
        }
    }

    private fun kritikBildirimOlustur(baslik: String, mesaj: String): Notification {
        val acIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("kritik_bildirim", true)
        }

        // Request codes 5001 and 5002 keep the open and stop PendingIntents apart;
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching one, and FLAG_IMMUTABLE is
        // required from Android 12.
        val acPendingIntent = PendingIntent.getActivity(
            this,
            5001,
            acIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val durdurIntent = Intent(this, KritikBildirimService::class.java).apply {
            action = ACTION_DURDUR
        }

        val durdurPendingIntent = PendingIntent.getService(
            this,
            5002,
            durdurIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(baslik)
            .setContentText(mesaj)
            .setStyle(NotificationCompat.BigTextStyle().bigText(mesaj))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setOngoing(true)
            .setAutoCancel(false)
            .setContentIntent(acPendingIntent)
            .addAction(0, "Sustur", durdurPendingIntent)
            .build()
    }

    private fun alarmBaslat() {
        // A repeat start while the sound is playing returns here, so no second player or vibration
        // loop is created.
        if (mediaPlayer?.isPlaying == true) {
            return
        }

        // create returns null on failure; the safe calls then skip the sound, but vibration still
        // starts.
        mediaPlayer = MediaPlayer.create(this, R.raw.nys_kritik_alarm)
        mediaPlayer?.isLooping = true
        mediaPlayer?.start()

        titresimBaslat()
    }

    private fun titresimBaslat() {
        // Delay 0, then 700 on, 500 off, 700 on, 500 off, 1000 on, giving a 3400 ms cycle.
        val pattern = longArrayOf(0, 700, 500, 700, 500, 1000)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager =
                getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager

            // Repeat index 0 loops the whole pattern from its start until titresimDurdur calls
            // cancel.
            vibratorManager.defaultVibrator.vibrate(
                VibrationEffect.createWaveform(pattern, 0)
            )
        } else {
            val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(
                    VibrationEffect.createWaveform(pattern, 0)
                )
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(pattern, 0)
            }
        }
    }

    private fun titresimDurdur() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager =
                getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager

            vibratorManager.defaultVibrator.cancel()
        } else {
            val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.cancel()
        }
    }

    private fun alarmiDurdur() {
        // Errors from stop or release are swallowed so that vibration cancel and service shutdown
        // still run.
        try {
            mediaPlayer?.stop()
            mediaPlayer?.release()
        } catch (_: Exception) {
        }

        mediaPlayer = null

        titresimDurdur()

        // Removes the notification before stopSelf; stopSelf then leads to onDestroy, which finds
        // a null player and only cancels vibration again.
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /**
     * Also reached when something outside stops the service, such as stopService in
     * KritikBildirimTiklamaReceiver, so sound and vibration end there too.
     */
    override fun onDestroy() {
        try {
            mediaPlayer?.stop()
            mediaPlayer?.release()
        } catch (_: Exception) {
        }

        mediaPlayer = null
        titresimDurdur()

        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
