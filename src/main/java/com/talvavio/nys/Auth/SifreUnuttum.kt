/*
 * A full-screen Compose overlay that takes the user through three steps in order, held in `adim`
 * as 1, 2 or 3. Each step picks its own icon, title, subtitle, input fields and primary-button
 * action. The primary button first checks the local input, then launches a coroutine that calls
 * `sendResetCode`, `verifyResetCode` or `updatePassword`. These calls are passed the remembered
 * state holders, and the launched `Job` is kept so the cancel button can stop it. An alert reports
 * `uyariMesaji`, and its success mode resets the whole flow and closes the overlay. `postJson` is
 * a suspend helper that POSTs a JSON object and returns the response parsed as a `JSONObject`.
 */
package com.talvavio.nys.Auth

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

@Composable
fun SifreUnuttumView(onDismiss: () -> Unit) {
    // Current step, starting at 1. Every `when` below branches on it: values 1 and 2 have their
    // own branches and everything else falls to the step-3 `else`. Nothing in this composable
    // moves it forward; it is handed to `sendResetCode` and `verifyResetCode`, and only the
    // success confirm sets it back to 1.
    val adim = remember { mutableIntStateOf(1) }
    val eposta = remember { mutableStateOf("") }
    val dogrulamaKodu = remember { mutableStateOf("") }
    val yeniSifre = remember { mutableStateOf("") }
    val yeniSifreTekrar = remember { mutableStateOf("") }
    // Remaining attempts, starting at 3 and shown as "x/3" in the step-2 subtitle. It is passed to
    // `sendResetCode` and `verifyResetCode` and set back to 3 by the success confirm.
    val kalanHak = remember { mutableIntStateOf(3) }

    val isLoading = remember { mutableStateOf(false) }
    val uyariMesaji = remember { mutableStateOf("") }
    val showAlert = remember { mutableStateOf(false) }
    // Switches the alert into success mode. That mode changes its title, blocks dismissal from
    // outside the dialog, and makes the confirm button reset every state here and close the
    // overlay.
    val basariliMesaji = remember { mutableStateOf(false) }

    // Holds the `Job` of the most recent request. Each launch overwrites it, so the cancel button
    // only cancels the latest one.
    val aktifIslem = remember { mutableStateOf<Job?>(null) }
    // This scope is bound to the composition, so its coroutines are cancelled when
    // `SifreUnuttumView` leaves the composition.
    val coroutineScope = rememberCoroutineScope()

    // Keyed on `Unit`, so this runs once each time the view enters composition, before any request
    // can be launched.
    LaunchedEffect(Unit) {
        SifreSession.initialize()
        SifreSession.temizle()
    }

    // A translucent black backdrop over the whole screen that centres the card.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4f))
            // Swallows taps so they don't reach the content behind the overlay
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {}
            ),
        contentAlignment = Alignment.Center
    ) {
        // The card takes 88% of the available width and grows vertically with the current step's
        // content.
        Surface(
            modifier = Modifier
                .fillMaxWidth(0.88f)
                .wrapContentHeight()
                .shadow(25.dp, RoundedCornerShape(24.dp)),
            shape = RoundedCornerShape(24.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 8.dp
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(20.dp)
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Header icon for the current step; steps 3 and up share the `else` icon.
                    Icon(
                        imageVector = when (adim.intValue) {
                            1 -> Icons.Default.Email
                            2 -> Icons.Default.Lock
                            else -> Icons.Default.Key
                        },
                        contentDescription = null,
                        modifier = Modifier.size(36.dp),
                        tint = Color.Blue
                    )

                    Text(
                        text = when (adim.intValue) {
                            1 -> "Şifremi Unuttum"
                            2 -> "Doğrulama Kodu"
                            else -> "Yeni Şifre Belirle"
                        },
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Text(
                        text = when (adim.intValue) {
                            1 -> "Kayıtlı e-posta adresinizi girin."
                            // Interpolates the entered address and `kalanHak`. For example, with
                            // `kalanHak` at 2 the second line ends in "2/3".
                            2 -> "${eposta.value} adresine gelen 6 haneli kodu girin.\nKalan Hakkınız: ${kalanHak.intValue}/3"
                            else -> "Lütfen yeni şifrenizi girin ve eşleştirin."
                        },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center
                    )
                }

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // This `when` has no `else`, so only the values 1, 2 and 3 render input
                    // fields; any other value shows an empty area.
                    when (adim.intValue) {
                        1 -> OutlinedTextField(
                            value = eposta.value,
                            onValueChange = { eposta.value = it },
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(10.dp)),
                            placeholder = { Text("E-posta adresi") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                            colors = sifreFieldColors(),
                            singleLine = true
                        )

                        2 -> OutlinedTextField(
                            value = dogrulamaKodu.value,
                            onValueChange = { dogrulamaKodu.value = it.filter(Char::isDigit).take(6) },
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(10.dp)),
                            placeholder = { Text("6 haneli kod") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            colors = sifreFieldColors(),
                            singleLine = true
                        )

                        3 -> {
                            OutlinedTextField(
                                value = yeniSifre.value,
                                onValueChange = { yeniSifre.value = it },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(10.dp)),
                                placeholder = { Text("Yeni şifre") },
                                visualTransformation = PasswordVisualTransformation(),
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                                colors = sifreFieldColors(),
                                singleLine = true
                            )

                            OutlinedTextField(
                                value = yeniSifreTekrar.value,
                                onValueChange = { yeniSifreTekrar.value = it },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(10.dp)),
                                placeholder = { Text("Yeni şifre (tekrar)") },
                                visualTransformation = PasswordVisualTransformation(),
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                                colors = sifreFieldColors(),
                                singleLine = true
                            )
                        }
                    }
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Cancel stops any in-flight request, then clears the loading, alert and
                    // success flags before calling `SifreSession.temizle` and `onDismiss`. The
                    // text fields and the step are not reset here.
                    Button(
                        onClick = {
                            aktifIslem.value?.cancel()
                            isLoading.value = false
                            showAlert.value = false
                            basariliMesaji.value = false
                            SifreSession.temizle()
                            onDismiss()
                        },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE5E7EB))
                    ) {
                        Text("İptal")
                    }

                    // Disabled while `isLoading` is true, which prevents a second request from
                    // launching on top of a running one.
                    Button(
                        onClick = {
                            when (adim.intValue) {
                                1 -> {
                                    // The address is trimmed before validation, so input made only
                                    // of spaces counts as empty.
                                    val temizEposta = eposta.value.trim()
                                    if (temizEposta.isEmpty()) {
                                        basariliMesaji.value = false
                                        uyariMesaji.value = "Lütfen e-posta adresinizi girin."
                                        showAlert.value = true
                                        // `return@Button` leaves only the click lambda, so no
                                        // request is launched and loading stays off.
                                        return@Button
                                    }

                                    // Writes the trimmed address back so that the step-2 subtitle
                                    // shows the trimmed value.
                                    eposta.value = temizEposta
                                    // Loading is set before the launch so the spinner appears and
                                    // the button disables at once. Clearing it again is left to
                                    // the called function, the cancel button or the success
                                    // confirm.
                                    isLoading.value = true
                                    aktifIslem.value = coroutineScope.launch {
                                        sendResetCode(
                                            temizEposta = temizEposta,
                                            dogrulamaKodu = dogrulamaKodu,
                                            kalanHak = kalanHak,
                                            adim = adim,
                                            basariliMesaji = basariliMesaji,
                                            uyariMesaji = uyariMesaji,
                                            showAlert = showAlert,
                                            isLoading = isLoading
                                        )
                                    }
                                }

                                2 -> {
                                    // Only emptiness is checked here, so a code with fewer than
                                    // six digits is still sent on.
                                    if (dogrulamaKodu.value.isEmpty()) {
                                        basariliMesaji.value = false
                                        uyariMesaji.value = "Lütfen doğrulama kodunu girin."
                                        showAlert.value = true
                                        return@Button
                                    }

                                    isLoading.value = true
                                    aktifIslem.value = coroutineScope.launch {
                                        // This is the only request call that receives `onDismiss`.
                                        // It also gets `adim` and `kalanHak`, but not the email.
                                        verifyResetCode(
                                            onDismiss = onDismiss,
                                            dogrulamaKodu = dogrulamaKodu,
                                            adim = adim,
                                            kalanHak = kalanHak,
                                            isLoading = isLoading,
                                            basariliMesaji = basariliMesaji,
                                            uyariMesaji = uyariMesaji,
                                            showAlert = showAlert
                                        )
                                    }
                                }

                                3 -> {
                                    // Emptiness is checked before equality, so two blank fields
                                    // report the fill-in message rather than the mismatch message.
                                    if (yeniSifre.value.isEmpty() || yeniSifreTekrar.value.isEmpty()) {
                                        basariliMesaji.value = false
                                        uyariMesaji.value = "Lütfen şifre alanlarını doldurun."
                                        showAlert.value = true
                                        return@Button
                                    }

                                    // Compared exactly, without trimming. For example, "abc1" and
                                    // "abc1 " count as different.
                                    if (yeniSifre.value != yeniSifreTekrar.value) {
                                        basariliMesaji.value = false
                                        uyariMesaji.value = "Girdiğiniz şifreler birbiriyle eşleşmiyor."
                                        showAlert.value = true
                                        return@Button
                                    }

                                    isLoading.value = true
                                    aktifIslem.value = coroutineScope.launch {
                                        updatePassword(
                                            yeniSifre = yeniSifre,
                                            yeniSifreTekrar = yeniSifreTekrar,
                                            basariliMesaji = basariliMesaji,
                                            uyariMesaji = uyariMesaji,
                                            showAlert = showAlert,
                                            isLoading = isLoading
                                        )
                                    }
                                }
                            }
                        },
                        modifier = Modifier.weight(1f),
                        enabled = !isLoading.value,
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color.Blue)
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The spinner is shown beside the label for as long as `isLoading`
                            // stays true.
                            if (isLoading.value) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(16.dp),
                                    color = Color.White,
                                    strokeWidth = 2.dp
                                )
                            }

                            Text(
                                text = when (adim.intValue) {
                                    1 -> "Kod Gönder"
                                    2 -> "Doğrula"
                                    else -> "Şifreyi Değiştir"
                                },
                                color = Color.White,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }
            }
        }
    }

    // A single alert serves both errors and success. Its content comes from `uyariMesaji` and its
    // mode from `basariliMesaji`.
    if (showAlert.value) {
        AlertDialog(
            onDismissRequest = {
                if (!basariliMesaji.value) {
                    showAlert.value = false
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (basariliMesaji.value) {
                            // The success confirm puts every remembered value back to its initial
                            // state (step 1, empty fields, 3 attempts) and clears the session. It
                            // then closes the overlay and lowers the success flag last.
                            showAlert.value = false
                            isLoading.value = false
                            adim.intValue = 1
                            eposta.value = ""
                            dogrulamaKodu.value = ""
                            yeniSifre.value = ""
                            yeniSifreTekrar.value = ""
                            kalanHak.intValue = 3
                            SifreSession.temizle()
                            onDismiss()
                            basariliMesaji.value = false
                        } else {
                            // For a non-success alert, confirming only hides the dialog, keeping
                            // the current step and inputs.
                            showAlert.value = false
                        }
                    }
                ) {
                    Text("Tamam")
                }
            },
            title = {
                Text(if (basariliMesaji.value) "Başarılı" else "Bilgilendirme")
            },
            text = {
                Text(uyariMesaji.value)
            }
        )
    }
}

/**
 * Shared colours for all four text fields: a light grey fill and a border that only appears when
 * the field is focused.
 */
@Composable
private fun sifreFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedContainerColor = Color(0xFFF3F4F6),
    unfocusedContainerColor = Color(0xFFF3F4F6),
    focusedBorderColor = Color.Blue.copy(alpha = 0.3f),
    unfocusedBorderColor = Color.Transparent
)

/**
 * Runs on `Dispatchers.IO` and sends `parameters` as a UTF-8 JSON POST to `urlString`. It returns
 * the response body parsed as an object, or an object with `status` "error" and a `message` when
 * the body is blank or cannot be parsed. Failures from building the URL or from the connection
 * itself are not caught and propagate to the caller, while `finally` still disconnects.
 */
suspend fun postJson(urlString: String, parameters: JSONObject): JSONObject = withContext(Dispatchers.IO) {
    SifreSession.initialize()

    var connection: HttpURLConnection? = null

    try {
        val url = URL(urlString)
        connection = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            // Both timeouts are in milliseconds, giving 15 seconds to connect and 15 seconds
            // between reads.
            connectTimeout = 15000
            readTimeout = 15000
            useCaches = false
            doInput = true
            doOutput = true

            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Accept", "application/json")
        }

        // The JSON text is encoded as UTF-8 bytes; `use` closes the output stream after writing
        // even if the write throws.
        val body = parameters.toString().toByteArray(Charsets.UTF_8)
        connection.outputStream.use { outputStream ->
            outputStream.write(body)
            outputStream.flush()
        }

        // Reading `responseCode` completes the request. Statuses 200 to 299 are read from
        // `inputStream`, others from `errorStream`, which may be null; `orEmpty` then turns that
        // null into an empty string.
        val responseCode = connection.responseCode
        val stream = if (responseCode in 200..299) connection.inputStream else connection.errorStream
        val responseText = stream?.bufferedReader()?.use { it.readText() }.orEmpty()

        // Prints the URL, the HTTP status and the full response body to standard output on every
        // call.
        println("====================================")
        println("ŞİFRE API URL: $urlString")
        println("ŞİFRE API HTTP: $responseCode")
        println("ŞİFRE API RESPONSE: $responseText")
        println("====================================")

        // A blank body, such as one from a null error stream, becomes a synthetic error object
        // with the same `status` and `message` keys.
        if (responseText.isBlank()) {
            return@withContext JSONObject().apply {
                put("status", "error")
                put("message", "Sunucudan boş yanıt geldi.")
            }
        }

        // `JSONObject(text)` needs a top-level object. An HTML error page or a top-level JSON
        // array both land in the catch and become the error object.
        return@withContext try {
            JSONObject(responseText)
        } catch (exception: Exception) {
            JSONObject().apply {
                put("status", "error")
                put("message", "Sunucu yanıtı işlenemedi.")
            }
        }
    } finally {
        // Runs on normal return, on the early blank-body return, and on exceptions, so the
        // connection is always released.
        connection?.disconnect()
    }
}
