/*
 * Shows three masked fields for the current, new and repeated new password. Each field is bound to
 * one of the caller's states, so the values outlive the dialog. The buttons only call onConfirm
 * and onDismiss, and the two new passwords are not compared here.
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

// Mevcut ve yeni şifrenin girildiği pencere; değerler çağıranın state'lerinde kalır.
@Composable
fun SifreDegistirDialog(
    eskiSifre: MutableState<String>,
    yeniSifre: MutableState<String>,
    yeniSifreTekrar: MutableState<String>,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // Tapping outside calls onDismiss just like Vazgeç, so both leave the typed values in the
    // caller's states.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Şifre Değiştir", fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each label is paired with its state, and the fields are drawn in list order, so
                // adding a field only needs another pair here.
                listOf(
                    "Mevcut Şifre" to eskiSifre,
                    "Yeni Şifre" to yeniSifre,
                    "Yeni Şifre (Tekrar)" to yeniSifreTekrar
                ).forEach { (etiket, alan) ->
                    OutlinedTextField(
                        value = alan.value, onValueChange = { alan.value = it },
                        label = { Text(etiket) }, singleLine = true,
                        visualTransformation = PasswordVisualTransformation()
                    )
                }
            }
        },
        confirmButton = { TextButton(onClick = onConfirm) { Text("Değiştir") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Vazgeç") } }
    )
}
