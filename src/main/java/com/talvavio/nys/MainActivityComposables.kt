/*
 * Composable lambdas for the app's root UI, all held as vals in one object. appContent picks the
 * visible screen from a UserSession and local screen state, checks once for an update, and drives
 * three dialogs through shared remembered state: the update offer, a download progress dialog and
 * an error alert. The download callbacks move that state from offer to progress to error.
 * themedAppContent wraps appContent in NYSTheme. The other vals are small icon and text slots
 * handed to buttons, dialogs and bars.
 */
package com.talvavio.nys

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvavio.nys.Auth.DurumScreen
import com.talvavio.nys.Auth.LoginView
import com.talvavio.nys.Auth.RegisterView
import com.talvavio.nys.Auth.UserSession
import com.talvavio.nys.Update.UpdateInfo
import com.talvavio.nys.Update.UpdateManager
import com.talvavio.nys.ui.theme.NYSTheme

/**
 * Each val holds a single lambda, so every caller that passes one as slot content gets that same
 * lambda object.
 */
internal object MainActivityComposables {
    /**
     * The RowScope receiver matches the content parameter of TextButton, which is why the error
     * dialog's confirm button can take this val directly.
     */
    val okButtonText: @Composable (RowScope.() -> Unit) = {
        Text("Tamam")
    }

    val updateErrorTitle: @Composable (() -> Unit) = {
        Text("G\u00fcncelleme", fontWeight = FontWeight.Bold)
    }

    // Root content: session-based screen routing plus the update check, update and error dialogs.
    val appContent: @Composable (() -> Unit) = {
        val context = LocalContext.current
        val session = remember { UserSession(context) }
        var updateInfo by remember { mutableStateOf<UpdateInfo?>(null) }
        var updateDownloading by remember { mutableStateOf(false) }
        var updateProgress by remember { mutableIntStateOf(0) }
        var updateStatus by remember { mutableStateOf("G\u00fcncelleme haz\u0131rlan\u0131yor...") }
        var updateError by remember { mutableStateOf<String?>(null) }

        LaunchedEffect(Unit) {
            // LaunchedEffect keyed on Unit runs once when appContent enters composition and not on
            // recomposition. A null result leaves updateInfo null, so no update dialog appears.
            updateInfo = UpdateManager.checkUpdate(context)
        }

        var currentScreen by remember { mutableStateOf("login") }

        if (session.isLoggedIn) {
            // Only a durum of exactly 1 reaches MainScreen. Any other value, such as 0 or 2, shows
            // DurumScreen with the session's personelId, durum and adSoyad, plus an empty
            // callback.
            if (session.durum == 1) {
                MainScreen(session)
            } else {
                DurumScreen(
                    session,
                    session.personelId,
                    session.durum,
                    session.adSoyad,
                    {}
                )
            }
        } else {
            // currentScreen is read only while logged out. Any value other than "register",
            // including the starting "login", shows LoginView.
            if (currentScreen == "register") {
                RegisterView({ currentScreen = "login" })
            } else {
                LoginView(session, { currentScreen = "register" })
            }
        }

        updateInfo?.let { update ->
            UpdateDialog(
                update,
                {
                    // Clearing updateInfo closes the offer dialog. The resets that follow make
                    // sure progress, status and any error from an earlier failed attempt do not
                    // carry into the new download.
                    updateInfo = null
                    updateDownloading = true
                    updateProgress = 0
                    updateStatus = "G\u00fcncelleme haz\u0131rlan\u0131yor..."
                    updateError = null
                    // Progress and status callbacks write into state that the progress dialog
                    // reads. The error callback hides that dialog and sets updateError, which
                    // opens the alert below.
                    UpdateManager.downloadAndInstall(
                        context,
                        update,
                        { progress -> updateProgress = progress },
                        { status -> updateStatus = status },
                        { error ->
                            updateDownloading = false
                            updateError = error
                        }
                    )
                },
                { updateInfo = null }
            )
        }

        if (updateDownloading) {
            // This dialog stays up while updateDownloading is true. In this code, only the
            // download's error callback sets that flag back to false.
            UpdateProgressDialog(updateProgress, updateStatus)
        }

        updateError?.let { error ->
            AlertDialog(
                onDismissRequest = { updateError = null },
                confirmButton = {
                    TextButton(onClick = { updateError = null }, content = okButtonText)
                },
                title = updateErrorTitle,
                text = { Text(error) }
            )
        }
    }

    /**
     * Calls appContent inside NYSTheme so that MaterialTheme values such as colorScheme come from
     * NYSTheme.
     */
    val themedAppContent: @Composable (() -> Unit) = {
        NYSTheme { appContent() }
    }

    /**
     * The Box centers a 27 dp white icon. With a null contentDescription, accessibility services
     * skip it.
     */
    val gridIcon: @Composable (() -> Unit) = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                Icons.Default.GridView,
                contentDescription = null,
                modifier = Modifier.size(27.dp),
                tint = Color.White
            )
        }
    }

    val closeIcon: @Composable (() -> Unit) = {
        Icon(
            Icons.Default.Close,
            contentDescription = "Kapat",
            modifier = Modifier.size(26.dp),
            tint = Color.White
        )
    }

    /**
     * Same layout as gridIcon, but 24 dp and tinted with a fixed blue ARGB value.
     */
    val personIcon: @Composable (() -> Unit) = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                Icons.Default.Person,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = Color(0xFF2563EB)
            )
        }
    }

    /**
     * Its tint follows the current theme's onSurface color, so it changes with NYSTheme, unlike
     * the fixed tints above.
     */
    val menuIcon: @Composable (() -> Unit) = {
        Icon(
            Icons.Default.Menu,
            contentDescription = "Men\u00fc",
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    val notificationsIcon: @Composable (() -> Unit) = {
        Icon(
            Icons.Default.Notifications,
            contentDescription = "Bildirimler",
            tint = Color.Blue
        )
    }

    val updateButtonText: @Composable (RowScope.() -> Unit) = {
        Text("G\u00fcncelle")
    }

    val laterButtonText: @Composable (RowScope.() -> Unit) = {
        Text("Daha Sonra")
    }

    val updateDialogTitle: @Composable (() -> Unit) = {
        Text("NYS G\u00fcncellemesi", fontWeight = FontWeight.Bold)
    }

    /**
     * Fills slots that need a composable but should draw nothing.
     */
    val emptyContent: @Composable (() -> Unit) = {}

    val updatingTitle: @Composable (() -> Unit) = {
        Text("NYS G\u00fcncelleniyor", fontWeight = FontWeight.Bold)
    }
}
