/*
 * On any broadcast, it stops KritikBildirimService, whose onDestroy ends the sound and vibration,
 * then opens MainActivity with the kritik_bildirim extra set.
 */
package com.talvavio.nys.Notification

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.talvavio.nys.MainActivity

class KritikBildirimTiklamaReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {

        // Bildirime basınca alarm Service'i durdurulur.
        context.stopService(
            Intent(context, KritikBildirimService::class.java)
        )

        val mainIntent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP with
            // SINGLE_TOP reuses an existing MainActivity on top.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("kritik_bildirim", true)
        }

        val pendingIntent = PendingIntent.getActivity(
            context,
            6001,
            mainIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Sent immediately; if the PendingIntent was cancelled, the alarm stays stopped but no
        // screen opens.
        try {
            pendingIntent.send()
        } catch (_: PendingIntent.CanceledException) {
        }
    }
}
