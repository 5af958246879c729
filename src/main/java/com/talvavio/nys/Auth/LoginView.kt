/*
 * Holds the login form state in MutableState holders and, on button press, launches
 * loginViewGirisBaslat with the email, password, loading, message and alert holders, so that call
 * drives the spinner and the alert from outside this composable. The screen never navigates on its
 * own: registration goes through onNavigateToRegister, and the forgot-password flow is a dialog
 * toggled by a local flag.
 */
package com.talvavio.nys.Auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Giris ekrani: e-posta ve sifre ile giris, kayit ekranina gecis ve sifre sifirlama penceresi.
 * Basarili giriste oturum kaydedilir; hangi ekranin acilacagina kok ekran karar verir.
 */
@Composable
fun LoginView(session: UserSession, onNavigateToRegister: () -> Unit) {
    // Passed to the login call as holders, not as a snapshot of the typed text.
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // One flag drives both the button's enabled state and whether it shows a spinner or its label.
    val isLoading = remember { mutableStateOf(false) }
    val uyariMesaji = remember { mutableStateOf("") }
    val showAlert = remember { mutableStateOf(false) }
    // Only read and written in this composable, so it uses a delegated var instead of being passed
    // around as a holder.
    var sifreUnuttumAcik by remember { mutableStateOf(false) }
    // Login coroutines belong to this composition and are cancelled if the screen is left while a
    // request is running.
    val coroutineScope = rememberCoroutineScope()

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("NYS", fontSize = 32.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
            Text("Hesabınıza giriş yapın", color = MaterialTheme.colorScheme.onSurfaceVariant)

            OutlinedTextField(
                value = email.value,
                onValueChange = { email.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("E-posta") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true
            )

            // Masked on screen and paired with the password keyboard type.
            OutlinedTextField(
                value = password.value,
                onValueChange = { password.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Şifre") },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true
            )

            // Disabled while a request runs, so a second tap cannot start a parallel login.
            Button(
                onClick = {
                    coroutineScope.launch {
                        // The click handler returns at once; the login work runs in the launched
                        // coroutine.
                        loginViewGirisBaslat(session, email, password, isLoading, uyariMesaji, showAlert)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isLoading.value
            ) {
                // While loading, the label is swapped for a small white spinner inside the
                // disabled button.
                if (isLoading.value) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
                } else {
                    Text("Giriş Yap", fontWeight = FontWeight.SemiBold)
                }
            }

            TextButton(onClick = { sifreUnuttumAcik = true }) {
                Text("Şifremi Unuttum")
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Hesabınız yok mu?", color = MaterialTheme.colorScheme.onSurfaceVariant)
                TextButton(onClick = onNavigateToRegister) {
                    Text("Kayıt Ol")
                }
            }
        }

        // Composed only while the flag is true; its onDismiss clears the flag, which removes the
        // dialog on the next recomposition.
        if (sifreUnuttumAcik) {
            SifreUnuttumView(onDismiss = { sifreUnuttumAcik = false })
        }
    }

    // Both the Tamam button and an outside tap only hide the alert; the message stays in
    // uyariMesaji until replaced.
    if (showAlert.value) {
        AlertDialog(
            onDismissRequest = { showAlert.value = false },
            confirmButton = {
                TextButton(onClick = { showAlert.value = false }) { Text("Tamam") }
            },
            title = { Text("Bilgilendirme") },
            text = { Text(uyariMesaji.value) }
        )
    }
}
