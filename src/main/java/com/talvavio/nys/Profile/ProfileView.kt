/*
 * Shows the signed-in person's profile, loaded once per personelId through profilBilgileriniGetir.
 * It has editable name, surname, gender and phone fields and buttons to save, change password,
 * leave the service and sign out. The loaded PersonelModel only seeds the editable states. Saving,
 * the password change and leaving the service each launch a suspend call in the remembered scope
 * and pass it the states it reads and writes. The password and leave dialogs and the result alert
 * are drawn after the main content whenever their flags are true.
 */
package com.talvavio.nys.Profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.talvavio.nys.Auth.UserSession
import com.talvavio.nys.Auth.cihazdanCikisYap
import kotlinx.coroutines.launch

@Composable
fun ProfileView(session: UserSession) {
    // One scope tied to this composition; the launches from the buttons and dialogs below are
    // cancelled when the view leaves.
    val scope = rememberCoroutineScope()
    var profil by remember { mutableStateOf<PersonelModel?>(null) }
    var yukleniyor by remember { mutableStateOf(true) }

    // Kept apart from profil so edits don't change the loaded model; they are filled once when the
    // profile arrives.
    val ad = remember { mutableStateOf("") }
    val soyad = remember { mutableStateOf("") }
    val gender = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }

    val alertMessage = remember { mutableStateOf("") }
    val showAlert = remember { mutableStateOf(false) }

    val showPasswordChange = remember { mutableStateOf(false) }
    // These live in this view, so typed passwords remain after the dialog is closed and reappear
    // when it opens again.
    val eskiSifre = remember { mutableStateOf("") }
    val yeniSifre = remember { mutableStateOf("") }
    val yeniSifreTekrar = remember { mutableStateOf("") }

    val showAyrilAlert = remember { mutableStateOf(false) }
    val girilenSifre = remember { mutableStateOf("") }

    // Keyed on personelId, so the fetch runs again only when the session's person changes. The
    // callback sets the editable fields only for a non-null model and clears the loading flag for
    // both outcomes.
    LaunchedEffect(session.personelId) {
        profilBilgileriniGetir(session.personelId) { model ->
            profil = model
            if (model != null) {
                ad.value = model.ad
                soyad.value = model.soyad
                gender.value = model.cinsiyet
                phone.value = model.telefon
            }
            yukleniyor = false
        }
    }

    // profil is a delegated property, which Kotlin can't smart-cast, so it is copied into a local
    // val before the null check.
    val p = profil
    // While loading, nothing else shows; a null after loading means the fetch failed or found no
    // profile.
    when {
        yukleniyor -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        p == null -> Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
            Text("Profil bilgileri yüklenemedi.", color = Color.Gray)
        }
        else -> Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The heading comes from the session, while title, hospital, service, e-mail and NYS
            // code come from the fetched profile.
            Text(session.adSoyad, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text(p.unvan, color = Color.Gray)
            Text("${p.hastaneAdi} / ${p.servisAdi}", style = MaterialTheme.typography.bodyMedium)
            Text(p.eposta, style = MaterialTheme.typography.bodyMedium)
            Text("NYS Kodu: ${p.personelNysKodu}", style = MaterialTheme.typography.bodySmall, color = Color.Gray)

            OutlinedTextField(
                value = ad.value, onValueChange = { ad.value = it },
                label = { Text("Ad") }, singleLine = true, modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = soyad.value, onValueChange = { soyad.value = it },
                label = { Text("Soyad") }, singleLine = true, modifier = Modifier.fillMaxWidth()
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Cinsiyet", modifier = Modifier.padding(end = 8.dp))
                // Gender is matched as exact text, so a loaded value other than these two options
                // leaves both buttons unselected.
                listOf("Kadın", "Erkek").forEach { secenek ->
                    Row(
                        modifier = Modifier.selectable(
                            selected = gender.value == secenek,
                            onClick = { gender.value = secenek },
                            role = Role.RadioButton
                        ),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // onClick is null because the whole Row is selectable, so a tap on the
                        // label or the button goes through the Row's handler.
                        RadioButton(selected = gender.value == secenek, onClick = null)
                        Text(secenek, modifier = Modifier.padding(start = 4.dp, end = 12.dp))
                    }
                }
            }
            OutlinedTextField(
                value = phone.value, onValueChange = { phone.value = it },
                label = { Text("Telefon") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
            )
            // saveProfileChanges gets the four editable states and the alert states; the loaded
            // profil is not updated here.
            Button(
                onClick = { scope.launch { saveProfileChanges(session, ad, soyad, gender, phone, alertMessage, showAlert) } },
                modifier = Modifier.fillMaxWidth()
            ) { Text("Kaydet") }
            OutlinedButton(onClick = { showPasswordChange.value = true }, modifier = Modifier.fillMaxWidth()) {
                Text("Şifre Değiştir")
            }
            OutlinedButton(onClick = { showAyrilAlert.value = true }, modifier = Modifier.fillMaxWidth()) {
                Text("Servisten Ayrıl", color = Color(0xFFDC2626))
            }
            Button(
                onClick = { cihazdanCikisYap(session) },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFDC2626))
            ) { Text("Çıkış Yap") }
        }
    }

    // The dialog only edits the three remembered fields; its confirm click launches
    // changePassword, which also receives showPasswordChange.
    if (showPasswordChange.value) {
        SifreDegistirDialog(eskiSifre, yeniSifre, yeniSifreTekrar, { showPasswordChange.value = false }) {
            scope.launch {
                changePassword(session, eskiSifre, yeniSifre, yeniSifreTekrar, alertMessage, showAlert, showPasswordChange)
            }
        }
    }

    // leaveService receives the typed password and showAyrilAlert along with the alert states.
    if (showAyrilAlert.value) {
        ServistenAyrilDialog(girilenSifre, { showAyrilAlert.value = false }) {
            scope.launch { leaveService(session, girilenSifre, showAyrilAlert, alertMessage, showAlert) }
        }
    }

    // The save, password and leave calls all receive alertMessage and showAlert, so this one
    // dialog shows their results.
    if (showAlert.value) {
        AlertDialog(
            onDismissRequest = { showAlert.value = false },
            confirmButton = { TextButton(onClick = { showAlert.value = false }) { Text("Tamam") } },
            text = { Text(alertMessage.value) }
        )
    }
}
