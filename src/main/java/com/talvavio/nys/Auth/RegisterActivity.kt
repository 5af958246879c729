/*
 * Hosts the registration screen: it installs a process-wide cookie handler, then composes
 * RegisterView in the app theme.
 */
package com.talvavio.nys.Auth

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.talvavio.nys.ui.theme.NYSTheme
import java.net.CookieHandler

class RegisterActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set before setContent, so any java.net HTTP connection opened after this point,
        // including from the screen, uses this handler for cookies.
        CookieHandler.setDefault(globalCookieManager)

        enableEdgeToEdge()

        setContent {
            NYSTheme {
                // Going back finishes this activity, returning to the screen that launched it.
                RegisterView(
                    onBack = { finish() }
                )
            }
        }
    }
}
