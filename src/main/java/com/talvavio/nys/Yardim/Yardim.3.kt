package com.talvavio.nys.Yardim

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvavio.nys.Auth.UserSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExposedDropdownMenuBoxScope.yardimTuruMenu(
    yardimTuruState: MutableState<String>,
    turMenuAcikState: MutableState<Boolean>,
    yardimTurleri: List<String>
) {
    val yardimTuru = yardimTuruState.value

    // The field is read-only and ignores typing, so its value changes only when a menu item is
    // picked. menuAnchor places the dropdown against this field.
    OutlinedTextField(
        value = yardimTuru,
        onValueChange = {},
        readOnly = true,
        modifier = Modifier
            .fillMaxWidth()
            .menuAnchor(),
        shape = RoundedCornerShape(12.dp),
        placeholder = {
            Text(
                text = "Yardım türünü seçin",
                color = WarnoGri
            )
        },
        trailingIcon = {
            ExposedDropdownMenuDefaults.TrailingIcon(expanded = turMenuAcikState.value)
        }
    )

    val turMenuAcik = turMenuAcikState.value

    // Dismissing only closes the menu and keeps the current selection.
    ExposedDropdownMenu(
        expanded = turMenuAcik,
        onDismissRequest = {
            turMenuAcikState.value = false
        }
    ) {
        yardimTurleri.forEach { tur ->
            DropdownMenuItem(
                text = {
                    Text(
                        text = tur
                    )
                },
                onClick = {
                    yardimTuruState.value = tur
                    turMenuAcikState.value = false
                }
            )
        }
    }
}

@Composable
private fun RowScope.submitButtonContent(gonderiliyorState: MutableState<Boolean>) {
    val gonderiliyor = gonderiliyorState.value

    // Both branches use the same layout of a 19 to 21 dp graphic, a spacer and a label, so the
    // button keeps roughly the same width while sending.
    if (gonderiliyor) {
        CircularProgressIndicator(
            modifier = Modifier.size(21.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )

        Spacer(
            modifier = Modifier.width(10.dp)
        )

        Text(
            text = "Gönderiliyor...",
            fontWeight = FontWeight.SemiBold
        )
    } else {
        Icon(
            imageVector = Icons.Default.Send,
            contentDescription = null,
            modifier = Modifier.size(19.dp)
        )

        Spacer(
            modifier = Modifier.width(9.dp)
        )

        Text(
            text = "Yardım Talebini Gönder",
            fontWeight = FontWeight.SemiBold
        )
    }
}

// Validates the session and the form, then sends the help request in the background.
private fun submitYardimForm(
    session: UserSession,
    coroutineScope: CoroutineScope,
    sonucBasariliState: MutableState<Boolean>,
    sonucMesajiState: MutableState<String>,
    yardimTuruState: MutableState<String>,
    mesajState: MutableState<String>,
    gonderiliyorState: MutableState<Boolean>,
    client: OkHttpClient
) {
    // Checks run in a fixed order, and the first failure sets its message and returns, so only one
    // message shows at a time. A failed check never touches gonderiliyorState, so the button stays
    // in its normal state.
    if (session.ePosta.isBlank()) {
        sonucBasariliState.value = false

        sonucMesajiState.value = "Hesabınıza kayıtlı e-posta adresi bulunamadı."

        return
    }

    if (session.telefon.isBlank()) {
        sonucBasariliState.value = false

        sonucMesajiState.value = "Hesabınıza kayıtlı telefon numarası bulunamadı."

        return
    }

    if (session.servisNysKodu.isBlank()) {
        sonucBasariliState.value = false

        sonucMesajiState.value = "Oturumunuza ait servis NYS kodu bulunamadı."

        return
    }

    if (session.personelNysKodu.isBlank()) {
        sonucBasariliState.value = false

        sonucMesajiState.value = "Oturumunuza ait personel NYS kodu bulunamadı."

        return
    }

    if (yardimTuruState.value.isBlank()) {
        sonucBasariliState.value = false

        sonucMesajiState.value = "Lütfen yardım türünü seçin."

        return
    }

    // Trimming means a message of only spaces or line breaks is rejected like an empty one.
    if (mesajState.value.trim().isEmpty()) {
        sonucBasariliState.value = false

        sonucMesajiState.value = "Lütfen yaşadığınız sorun veya talebiniz hakkında açıklama yazın."

        return
    }

    // This is set before launching, so the button switches to the progress view at once. Nothing
    // in this function clears it; the state is passed to sendYardimRequest.
    gonderiliyorState.value = true

    // launch returns right away, so this function ends before the request does. The outcome
    // reaches the UI only through the state objects passed in.
    coroutineScope.launch {
        sendYardimRequest(
            client = client,
            session = session,
            yardimTuruState = yardimTuruState,
            mesajState = mesajState,
            sonucBasariliState = sonucBasariliState,
            sonucMesajiState = sonucMesajiState,
            gonderiliyorState = gonderiliyorState
        )
    }
}
