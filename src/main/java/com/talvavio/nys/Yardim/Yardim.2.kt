package com.talvavio.nys.Yardim

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.MailOutline
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvavio.nys.Auth.UserSession
import okhttp3.OkHttpClient

// Form of the help-request screen: header, info text, read-only contact and account fields,
// topic dropdown, message box and send button.
private val YardimAccentBlue          = Color(0xFF2450D8)

/**
 * The leading icons share one 17dp size and the accent tint so the rows line up. A null content
 * description keeps screen readers on the label text above each field.
 */
@Composable
private fun servisKoduLeadingIcon() {
    Icon(Icons.Filled.Storefront, null, tint = YardimAccentBlue, modifier = Modifier.size(17.dp))
}

@Composable
private fun personelKoduLeadingIcon() {
    Icon(Icons.Filled.Badge, null, tint = YardimAccentBlue, modifier = Modifier.size(17.dp))
}

@Composable
private fun mesajPlaceholder() {
    Text(
        "Sorununuzu veya önerinizi detaylı yazınız",
        color = Color(0xFF9AA4B5),
        fontSize = 12.sp
    )
}

@Composable
private fun emailLeadingIcon() {
    Icon(Icons.Filled.MailOutline, null, tint = YardimAccentBlue, modifier = Modifier.size(17.dp))
}

@Composable
private fun telefonLeadingIcon() {
    Icon(Icons.Filled.Phone, null, tint = YardimAccentBlue, modifier = Modifier.size(17.dp))
}

/**
 * Every piece of form state arrives as a MutableState owned by the caller. This composable only
 * reads and writes it, so the values survive recomposition only as long as the caller keeps them.
 * sonucBasarili and sonucMesaji are handed to yardimGonder but never drawn here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun YardimFormContent(
    session: UserSession,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    client: OkHttpClient,
    turMenuAcik: MutableState<Boolean>,
    yardimTuru: MutableState<String>,
    yardimTurleri: List<String>,
    mesaj: MutableState<String>,
    sonucBasarili: MutableState<Boolean?>,
    sonucMesaji: MutableState<String>,
    gonderiliyor: MutableState<Boolean>
) {
    // These colors are shared by the four read-only fields only; the message box keeps the default
    // colors. Focused and unfocused values are equal, so tapping a read-only field does not change
    // its look.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedContainerColor = Color(0xFFF8FAFC),
        unfocusedContainerColor = Color(0xFFF8FAFC),
        focusedBorderColor = Color(0xFFE2E8F0),
        unfocusedBorderColor = Color(0xFFE2E8F0)
    )
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Form header
        Row(verticalAlignment = Alignment.CenterVertically) {
            Surface(
                modifier = Modifier.size(38.dp),
                shape = RoundedCornerShape(11.dp),
                color = Color(0xFFEFF6FF)
            ) {
                Icon(
                    Icons.Filled.HelpOutline,
                    null,
                    tint = YardimAccentBlue,
                    modifier = Modifier.size(22.dp)
                )
            }
            Spacer(Modifier.width(11.dp))
            Column {
                Text(
                    "Destek Talebi Oluştur",
                    color = Color(0xFF0F182A),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    "Sorun ve önerilerinizi NYS ekibine iletin",
                    color = Color(0xFF94A3B8),
                    fontSize = 11.sp
                )
            }
        }

        // The equal gaps above and below the divider keep it centered between the header and the
        // info text.
        Spacer(Modifier.height(14.dp))
        HorizontalDivider(color = Color(0xFFF1F5F9))
        Spacer(Modifier.height(14.dp))

        Text(
            "İletişim ve hesap bilgileriniz oturumunuzdan otomatik olarak alınmaktadır.",
            color = Color(0xFF64748B),
            fontSize = 12.sp,
            lineHeight = 18.sp
        )
        Spacer(Modifier.height(18.dp))

        // E-Posta
        YardimLabel("E-Posta Adresiniz")
        // A read-only field with a no-op onValueChange drops every edit. The text is reread from
        // the session on each recomposition, so what is shown always matches the session.
        OutlinedTextField(
            value = session.ePosta,
            onValueChange = {},
            readOnly = true,
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            modifier = Modifier.fillMaxWidth(),
            leadingIcon = { emailLeadingIcon() },
            colors = fieldColors
        )
        Spacer(Modifier.height(13.dp))

        // Telefon
        YardimLabel("Telefon Numaranız")
        OutlinedTextField(
            value = session.telefon,
            onValueChange = {},
            readOnly = true,
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            modifier = Modifier.fillMaxWidth(),
            leadingIcon = { telefonLeadingIcon() },
            colors = fieldColors
        )
        Spacer(Modifier.height(13.dp))

        // Servis NYS Kodu (salt okunur — oturumdan)
        YardimLabel("Servis NYS Kodu")
        OutlinedTextField(
            value = session.servisNysKodu,
            onValueChange = {},
            readOnly = true,
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            modifier = Modifier.fillMaxWidth(),
            leadingIcon = { servisKoduLeadingIcon() },
            colors = fieldColors
        )
        Spacer(Modifier.height(13.dp))

        // Personel NYS Kodu (salt okunur — oturumdan)
        YardimLabel("Personel NYS Kodu")
        OutlinedTextField(
            value = session.personelNysKodu,
            onValueChange = {},
            readOnly = true,
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            modifier = Modifier.fillMaxWidth(),
            leadingIcon = { personelKoduLeadingIcon() },
            colors = fieldColors
        )
        Spacer(Modifier.height(13.dp))

        // Yardım Türü
        YardimLabel("Yardım Türü / Konusu")
        // The menu's open state lives in turMenuAcik. Without writing it back in onExpandedChange,
        // taps on the anchor would never open or close the menu.
        ExposedDropdownMenuBox(
            expanded = turMenuAcik.value,
            onExpandedChange = { turMenuAcik.value = it }
        ) {
            yardimTuruMenuIcerik(yardimTuru, turMenuAcik, yardimTurleri)
        }
        Spacer(Modifier.height(13.dp))

        // Mesaj
        YardimLabel("Yardım Mesajı / Detay")
        // The message box has a fixed 140dp height and maxLines 7. It is not single-line, so Enter
        // adds a new line instead of submitting. Its text is kept in mesaj and is read from there
        // when sending.
        OutlinedTextField(
            value = mesaj.value,
            onValueChange = { mesaj.value = it },
            placeholder = { mesajPlaceholder() },
            modifier = Modifier
                .fillMaxWidth()
                .height(140.dp),
            maxLines = 7,
            shape = RoundedCornerShape(12.dp)
        )
        Spacer(Modifier.height(18.dp))

        // Gönder butonu
        Button(
            onClick = {
                yardimGonder(
                    session,
                    coroutineScope,
                    sonucBasarili,
                    sonucMesaji,
                    yardimTuru,
                    mesaj,
                    gonderiliyor,
                    client
                )
            },
            enabled = !gonderiliyor.value,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(13.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF2563EB)
            )
        ) {
            // The button's enabled flag is the inverse of gonderiliyor, so a second tap cannot
            // start another send while one is running. The content receives the same flag so it
            // can show the sending state.
            yardimGonderButonIcerik(gonderiliyor)
        }
    }
}
