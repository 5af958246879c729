/*
 * Single activity that hosts the themed Compose content. It stops KritikBildirimService whenever
 * it is created or handed a new intent with the kritik_bildirim extra set to true.
 */
package com.talvavio.nys

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.talvavio.nys.Notification.KritikBildirimService

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        kritikAlarmiDurdur(intent)
        setContent(content = MainActivityComposables.themedAppContent)
    }

    override fun onNewIntent(intent: Intent) {
        // Covers an already running activity that receives a new intent, where onCreate does not
        // run again.
        super.onNewIntent(intent)
        kritikAlarmiDurdur(intent)
    }

    // Kritik bildirimden açılınca çalan alarm susturulur.
    private fun kritikAlarmiDurdur(intent: Intent?) {
        // Comparing with true also handles a null intent.
        if (intent?.getBooleanExtra("kritik_bildirim", false) == true) {
            stopService(Intent(this, KritikBildirimService::class.java))
        }
    }
}
