/*
 * Asks for the password before leaving the service. The typed text is written straight into the
 * caller's girilenSifre. The two buttons only call the caller's lambdas, so checking the password
 * and closing the dialog are left to onConfirm and onDismiss.
 */
package com.talvavio.nys.Profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

// Servisten ayrılmadan önce şifreyi soran onay penceresi.
@Composable
fun ServistenAyrilDialog(
    girilenSifre: MutableState<String>,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // Tapping outside runs onDismiss, the same as Vazgeç; neither path clears girilenSifre here.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Servisten Ayrıl", fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Servisinizden ayrılıp oturumunuz kapatılacak. Onaylamak için şifrenizi girin.")
                // PasswordVisualTransformation masks only what is drawn; the state holds the plain
                // text.
                OutlinedTextField(
                    value = girilenSifre.value, onValueChange = { girilenSifre.value = it },
                    label = { Text("Şifre") }, singleLine = true,
                    visualTransformation = PasswordVisualTransformation()
                )
            }
        },
        confirmButton = { TextButton(onClick = onConfirm) { Text("Ayrıl", color = Color(0xFFDC2626)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Vazgeç") } }
    )
}
