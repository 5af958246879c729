/*
 * Collects the registration fields and consent state in MutableState holders and drives a
 * three-step flow: the consent text is loaded on first composition, the send button launches
 * sendVerificationCodeFor with the field holders, and the verification dialog launches
 * registerViewSubmit with every holder, including the attempt counter and the success flag.
 * Sending is possible only after the consent checkbox is ticked, and that checkbox is enabled only
 * once a consent text id is set. The alert's Tamam button returns to login through onBack only
 * when isRegistrationSuccessful is true.
 */
package com.talvavio.nys.Auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Kayit ekrani: riza metnini yukler, bilgileri gonderip e-postaya dogrulama kodu istetir, kod
 * penceresinde kodu dogrulayip hesabi olusturur. Basarili kayittan sonra onBack ile girise donulur.
 */
@Composable
fun RegisterView(onBack: () -> Unit) {
    val ad = remember { mutableStateOf("") }
    val soyad = remember { mutableStateOf("") }
    val ePosta = remember { mutableStateOf("") }
    val telefon = remember { mutableStateOf("") }
    // Starts empty, so neither radio button is selected; nothing on this screen requires a choice
    // before sending.
    val cinsiyet = remember { mutableStateOf("") }
    val unvan = remember { mutableStateOf("") }
    val servisKodu = remember { mutableStateOf("") }
    val sifre = remember { mutableStateOf("") }
    val dogrulamaKodu = remember { mutableStateOf("") }

    val rizaMetniYukleniyor = remember { mutableStateOf(false) }
    // Zero means no consent text is loaded. The checkbox stays disabled at 0, and since sending
    // needs the checkbox ticked, the whole flow is blocked until rizaMetniId becomes nonzero.
    val rizaMetniId = remember { mutableIntStateOf(0) }
    val rizaMetniBaslik = remember { mutableStateOf("") }
    val rizaMetniIcerik = remember { mutableStateOf("") }
    val rizaMetniVersiyon = remember { mutableStateOf("") }
    // Null means no load error; a non-null value shows the message with a retry button, unless a
    // load is in progress.
    val rizaMetniHatasi = remember { mutableStateOf<String?>(null) }
    val rizaMetniKabulEdildi = remember { mutableStateOf(false) }

    val isLoading = remember { mutableStateOf(false) }
    val showVerificationPopup = remember { mutableStateOf(false) }
    val isRegistrationSuccessful = remember { mutableStateOf(false) }
    val uyariMesaji = remember { mutableStateOf("") }
    val showAlert = remember { mutableStateOf(false) }
    val kalanHak = remember { mutableIntStateOf(3) }
    val coroutineScope = rememberCoroutineScope()

    // One lambda serves both the first load and the retry button; each call launches a separate
    // coroutine in the composition scope.
    val rizaMetniniYukle: () -> Unit = {
        coroutineScope.launch {
            registerViewLoad(rizaMetniYukleniyor, rizaMetniId, rizaMetniBaslik, rizaMetniIcerik, rizaMetniVersiyon, rizaMetniHatasi)
        }
    }
    // The Unit key makes this run once when RegisterView enters the composition, not on
    // recomposition; leaving and re-entering the screen loads the text again.
    LaunchedEffect(Unit) { rizaMetniniYukle() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Geri")
            }
            Text("Yeni Hesap Oluştur", fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }

        KayitAlani("Ad", ad)
        KayitAlani("Soyad", soyad)
        KayitAlani("E-posta", ePosta, KeyboardType.Email)
        KayitAlani("Telefon", telefon, KeyboardType.Phone)

        Text("Cinsiyet", color = MaterialTheme.colorScheme.onSurfaceVariant)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Each radio button stores its literal label in cinsiyet, so the value sent is exactly
            // Kadın or Erkek.
            listOf("Kadın", "Erkek").forEach { secenek ->
                RadioButton(selected = cinsiyet.value == secenek, onClick = { cinsiyet.value = secenek })
                Text(secenek, modifier = Modifier.padding(end = 16.dp))
            }
        }

        KayitAlani("Unvan", unvan)
        KayitAlani("Servis Kodu", servisKodu)
        KayitAlani("Şifre", sifre, KeyboardType.Password)

        OutlinedCard(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Checked in order: while a load is running the spinner wins even if an earlier
                // error is still set; title and text appear only with no load running and no
                // error.
                when {
                    rizaMetniYukleniyor.value -> CircularProgressIndicator(modifier = Modifier.size(24.dp))
                    rizaMetniHatasi.value != null -> {
                        Text(rizaMetniHatasi.value ?: "", color = MaterialTheme.colorScheme.error)
                        TextButton(onClick = rizaMetniniYukle) { Text("Tekrar Dene") }
                    }
                    else -> {
                        Text(rizaMetniBaslik.value, fontWeight = FontWeight.Bold)
                        // The max height gives this inner scroll a bounded size inside the outer
                        // scrolling column, so long consent text scrolls within the card instead
                        // of stretching the form.
                        Box(modifier = Modifier.heightIn(max = 160.dp).verticalScroll(rememberScrollState())) {
                            Text(rizaMetniIcerik.value, fontSize = 13.sp)
                        }
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Disabled until a consent text id is known; pressing Tekrar Dene leaves an
                    // existing tick as it is.
                    Checkbox(
                        checked = rizaMetniKabulEdildi.value,
                        onCheckedChange = { rizaMetniKabulEdildi.value = it },
                        enabled = rizaMetniId.intValue != 0
                    )
                    Text("Rıza metnini okudum ve kabul ediyorum.", fontSize = 13.sp)
                }
            }
        }

        // A new code gets a fresh set of attempts; registerViewSubmit spends them.
        Button(
            onClick = {
                kalanHak.intValue = 3
                coroutineScope.launch {
                    // The form holders are passed rather than their values, together with the
                    // loading, code, dialog and alert holders.
                    sendVerificationCodeFor(
                        ad, soyad, ePosta, telefon, cinsiyet, unvan, servisKodu, sifre,
                        isLoading, dogrulamaKodu, showVerificationPopup, uyariMesaji, showAlert
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isLoading.value && rizaMetniKabulEdildi.value
        ) {
            // If isLoading is raised while the verification dialog is open, this button keeps its
            // label and is only disabled.
            if (isLoading.value && !showVerificationPopup.value) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
            } else {
                Text("Doğrulama Kodu Gönder")
            }
        }
    }

    // onDismissRequest does nothing, so back presses and outside taps leave the dialog open; only
    // İptal closes it, and that keeps the typed code and the remaining attempt count.
    if (showVerificationPopup.value) {
        AlertDialog(
            onDismissRequest = {},
            title = { Text("E-posta Doğrulama") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Reads kalanHak on every recomposition, so the shown count follows whatever
                    // registerViewSubmit writes; it reads 3 right after each send press.
                    Text("${ePosta.value} adresine gönderilen doğrulama kodunu girin.\nKalan deneme hakkınız: ${kalanHak.intValue}")
                    OutlinedTextField(
                        value = dogrulamaKodu.value,
                        onValueChange = { dogrulamaKodu.value = it },
                        label = { Text("Doğrulama Kodu") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        coroutineScope.launch {
                            // Gets every form, consent and status holder, including kalanHak and
                            // isRegistrationSuccessful, which the alert below reads.
                            registerViewSubmit(
                                ad, soyad, ePosta, telefon, cinsiyet, unvan, servisKodu, sifre, dogrulamaKodu,
                                rizaMetniKabulEdildi, rizaMetniId, rizaMetniVersiyon, isLoading,
                                showVerificationPopup, isRegistrationSuccessful, uyariMesaji, showAlert, kalanHak
                            )
                        }
                    },
                    enabled = !isLoading.value
                ) {
                    Text("Kaydı Tamamla")
                }
            },
            dismissButton = {
                TextButton(onClick = { showVerificationPopup.value = false }) { Text("İptal") }
            }
        )
    }

    // Title and Tamam behaviour follow isRegistrationSuccessful; an outside tap only hides the
    // alert without calling onBack, even after a successful registration.
    if (showAlert.value) {
        AlertDialog(
            onDismissRequest = { showAlert.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showAlert.value = false
                        // After a successful registration the user goes back to log in.
                        if (isRegistrationSuccessful.value) onBack()
                    }
                ) { Text("Tamam") }
            },
            title = { Text(if (isRegistrationSuccessful.value) "Kayıt Başarılı" else "Bilgilendirme") },
            text = { Text(uyariMesaji.value) }
        )
    }
}

/**
 * Kayit formundaki tek satirlik metin alani; sifre alani gizli gosterilir.
 */
@Composable
private fun KayitAlani(etiket: String, deger: MutableState<String>, klavye: KeyboardType = KeyboardType.Text) {
    // The keyboard type doubles as the masking switch: passing KeyboardType.Password both masks
    // the text and selects the password keyboard, as for the Şifre field.
    OutlinedTextField(
        value = deger.value,
        onValueChange = { deger.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(etiket) },
        visualTransformation = if (klavye == KeyboardType.Password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = klavye),
        singleLine = true
    )
}
