/*
 * Builds a Compose help screen with three stacked cards: a static header, a help-request form and
 * a frequently-asked-questions list. YardimView owns every piece of state as remembered
 * MutableState and passes it down to child composables and top-level helpers, which read and write
 * it in place. One OkHttpClient and one composition-bound coroutine scope are shared by the form
 * submit and the question loader. On first composition sorulariYukle runs with ilkYukleme = true,
 * and later loads go through sorulariYenidenYukle (true) or dahaFazlaSoruYukle (false). A non-null
 * sonucMesaji shows the result dialog, and both its dismiss action and its OK button set it back
 * to null.
 */
package com.talvavio.nys.Yardim

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvavio.nys.Auth.UserSession
import okhttp3.OkHttpClient
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.MailOutline
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.BorderStroke
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.style.TextAlign

@Composable
fun YardimView(session: UserSession) {
    // Coroutines launched in this scope, by submit and by the loader helpers that receive it, are
    // cancelled when YardimView leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // remember keeps a single client across recompositions. Without it, each recomposition would
    // build a new client with its own connection pool. The same instance goes to the question
    // loader and to the submit path.
    val client = remember { OkHttpClient() }

    // The empty start value fails the isBlank check in submitYardimForm, so no request goes out
    // until a topic is picked from the menu.
    val yardimTuru = remember { mutableStateOf("") }
    val mesaj = remember { mutableStateOf("") }
    val turMenuAcik = remember { mutableStateOf(false) }
    val gonderiliyor = remember { mutableStateOf(false) }
    // sonucMesaji also acts as the dialog switch: non-null shows the AlertDialog at the bottom,
    // and null hides it. sonucBasarili only chooses the dialog's icon, tint and title.
    val sonucMesaji = remember { mutableStateOf<String?>(null) }
    val sonucBasarili = remember { mutableStateOf(false) }

    // Question list and paging state. All of it is handed together to sorulariYukle and to the FAQ
    // card, so both see the same values. ilkSorularYukleniyor starts as true before the first load
    // has run.
    val sorular = remember { mutableStateOf<List<YardimSoru>>(emptyList()) }
    val acikSoruId = remember { mutableStateOf<Int?>(null) }
    val sorularYukleniyor = remember { mutableStateOf(false) }
    val ilkSorularYukleniyor = remember { mutableStateOf(true) }
    val dahaFazlaSoruVar = remember { mutableStateOf(false) }
    // mutableIntStateOf holds the paging offset as a primitive Int state, so there is no boxing on
    // each write.
    val soruOffset = remember { mutableIntStateOf(0) }
    val soruYuklemeHatasi = remember { mutableStateOf<String?>(null) }

    // This list is not remembered, so it is rebuilt on each recomposition. Its four strings are
    // the only values the topic menu can write into yardimTuru.
    val yardimTurleri = listOf(
        "Hata / Sorun Bildirimi",
        "Sistem Önerisi / İstek",
        "Hesap İşlemleri",
        "Diğer Teknik Destek"
    )

    // The Unit key makes this block run once each time YardimView enters composition, not on
    // recomposition. ilkYukleme = true selects the first-load case of sorulariYukle.
    LaunchedEffect(Unit) {
        sorulariYukle(
            scope = coroutineScope,
            sorularYukleniyor = sorularYukleniyor,
            dahaFazlaSoruVar = dahaFazlaSoruVar,
            ilkSorularYukleniyor = ilkSorularYukleniyor,
            soruYuklemeHatasi = soruYuklemeHatasi,
            soruOffset = soruOffset,
            client = client,
            sorular = sorular,
            acikSoruId = acikSoruId,
            ilkYukleme = true
        )
    }

    // verticalScroll wraps the whole Column, so the three cards scroll together as one page with
    // 18.dp gaps between them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 110.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            color = Color.White,
            shadowElevation = 2.dp
        ) {
            YardimStaticContent.helpHeader()
        }

        Spacer(Modifier.height(18.dp))

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            color = Color.White,
            shadowElevation = 2.dp
        ) {
            YardimFormContent(
                session = session,
                coroutineScope = coroutineScope,
                client = client,
                turMenuAcik = turMenuAcik,
                yardimTuru = yardimTuru,
                yardimTurleri = yardimTurleri,
                mesaj = mesaj,
                sonucBasarili = sonucBasarili,
                sonucMesaji = sonucMesaji,
                gonderiliyor = gonderiliyor
            )
        }

        Spacer(Modifier.height(18.dp))

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            color = Color.White,
            shadowElevation = 2.dp
        ) {
            SikSorulanSorularContent(
                coroutineScope = coroutineScope,
                client = client,
                ilkSorularYukleniyor = ilkSorularYukleniyor,
                sorular = sorular,
                soruYuklemeHatasi = soruYuklemeHatasi,
                sorularYukleniyor = sorularYukleniyor,
                dahaFazlaSoruVar = dahaFazlaSoruVar,
                soruOffset = soruOffset,
                acikSoruId = acikSoruId
            )
        }
    }

    // The dialog sits outside the scrolling Column. It appears whenever sonucMesaji holds text,
    // whether that text comes from a validation failure in submitYardimForm or from code the state
    // is handed to.
    sonucMesajiDegeri(sonucMesaji)?.let { mesajText ->
        AlertDialog(
            onDismissRequest = { sonucDialogKapat(sonucMesaji) },
            confirmButton = { sonucDialogTamamButonu(sonucMesaji) },
            icon = { sonucDialogIkonu(sonucBasarili) },
            title = { sonucDialogBasligi(sonucBasarili) },
            text = { sonucDialogMetni(mesajText) }
        )
    }
}

/**
 * Plain accessor. These helpers let lambdas and composables read or write state through a function
 * call instead of touching .value directly.
 */
private fun sonucMesajiDegeri(sonucMesaji: MutableState<String?>): String? {
    return sonucMesaji.value
}

// State readers and writers of the screen's lambdas.
private fun sonucMesajiAyarla(sonucMesaji: MutableState<String?>, deger: String?) {
    sonucMesaji.value = deger
}

private fun sonucBasariliDegeri(sonucBasarili: MutableState<Boolean>): Boolean = sonucBasarili.value

/**
 * Returns null when no question is open, which soruyuAcKapat treats as "open the tapped one".
 */
private fun acikSoruIdDegeri(acikSoruId: MutableState<Int?>): Int? = acikSoruId.value

private fun acikSoruIdAyarla(acikSoruId: MutableState<Int?>, deger: Int?) {
    acikSoruId.value = deger
}

private fun sorularYukleniyorDegeri(sorularYukleniyor: MutableState<Boolean>): Boolean = sorularYukleniyor.value

// Form of the help-request screen: header, info text, read-only contact and account fields,
// topic dropdown, message box and send button.
private val YardimAccentBlue          = Color(0xFF2450D8)
// Placeholder grey, the same as the message box's placeholder.
private val PlaceholderGri            = Color(0xFF9AA4B5)

/**
 * The leading icons share the 17.dp size and accent tint. A null contentDescription makes
 * accessibility services skip them, leaving the labels above each field to carry the meaning.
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
        color = PlaceholderGri,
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
 * sonucBasarili and sonucMesaji are handed to submitYardimForm but never drawn here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun YardimFormContent(
    session: UserSession,
    coroutineScope: CoroutineScope,
    client: OkHttpClient,
    turMenuAcik: MutableState<Boolean>,
    yardimTuru: MutableState<String>,
    yardimTurleri: List<String>,
    mesaj: MutableState<String>,
    sonucBasarili: MutableState<Boolean>,
    sonucMesaji: MutableState<String?>,
    gonderiliyor: MutableState<Boolean>
) {
    // Built once per composition and shared by the four read-only session fields. The message box
    // and the topic field keep the default colours.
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
        // The value is read straight from session, and the empty onValueChange drops every edit.
        // readOnly still allows focus and text selection, and the field updates only if the
        // session value changes.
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
        // The menu opens only because onExpandedChange writes turMenuAcik. Without that write,
        // taps on the anchor field would change nothing.
        ExposedDropdownMenuBox(
            expanded = turMenuAcik.value,
            onExpandedChange = { turMenuAcik.value = it }
        ) {
            yardimTuruMenu(yardimTuru, turMenuAcik, yardimTurleri)
        }
        Spacer(Modifier.height(13.dp))

        // Mesaj
        YardimLabel("Yardım Mesajı / Detay")
        // The box has a fixed 140.dp height and shows at most 7 lines, with no length limit. The
        // text is stored exactly as typed; the trim in submitYardimForm is used only for the
        // emptiness check and does not change mesaj.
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
                submitYardimForm(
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
            // While gonderiliyor is true, the button shows the progress row and is disabled
            // through enabled = !gonderiliyor, so a second tap cannot launch another request.
            submitButtonContent(gonderiliyor)
        }
    }
}

/**
 * Draws the read-only topic field and its dropdown as an extension on ExposedDropdownMenuBoxScope,
 * which is what makes menuAnchor and ExposedDropdownMenu available here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExposedDropdownMenuBoxScope.yardimTuruMenu(
    yardimTuruState: MutableState<String>,
    turMenuAcikState: MutableState<Boolean>,
    yardimTurleri: List<String>
) {
    val yardimTuru = yardimTuruState.value

    // menuAnchor positions the menu under this field and routes taps on it to the box's
    // onExpandedChange. Because the field is read-only, only a menu item can change the topic.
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
                color = PlaceholderGri
            )
        },
        trailingIcon = {
            ExposedDropdownMenuDefaults.TrailingIcon(expanded = turMenuAcikState.value)
        }
    )

    // The value is read into a local variable in this composition, so the menu's expanded flag and
    // the trailing icon above reflect the same state read.
    val turMenuAcik = turMenuAcikState.value

    ExposedDropdownMenu(
        expanded = turMenuAcik,
        onDismissRequest = {
            turMenuAcikState.value = false
        }
    ) {
        // Picking an item writes its text and closes the menu in one click. Picking the current
        // topic again rewrites the same string, which causes no visible change.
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

/**
 * Declared on RowScope because it is called inside Button's content lambda, which places its
 * children in a row. Spinner or icon, a spacer, then the label.
 */
@Composable
private fun RowScope.submitButtonContent(gonderiliyorState: MutableState<Boolean>) {
    val gonderiliyor = gonderiliyorState.value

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
    sonucMesajiState: MutableState<String?>,
    yardimTuruState: MutableState<String>,
    mesajState: MutableState<String>,
    gonderiliyorState: MutableState<Boolean>,
    client: OkHttpClient
) {
    // The checks run in a fixed order, and the first failure wins. It sets sonucBasarili to false
    // and fills sonucMesaji, which opens the error dialog. For example, if both e-mail and phone
    // are blank, only the e-mail message is shown. Because isBlank is used, whitespace-only
    // session values also fail.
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

    // yardimTuru is empty until a menu item is chosen, so this catches a form sent without a
    // topic.
    if (yardimTuruState.value.isBlank()) {
        sonucBasariliState.value = false

        sonucMesajiState.value = "Lütfen yardım türünü seçin."

        return
    }

    // A message of only spaces, such as "   ", trims to "" and is rejected here before anything is
    // launched.
    if (mesajState.value.trim().isEmpty()) {
        sonucBasariliState.value = false

        sonucMesajiState.value = "Lütfen yaşadığınız sorun veya talebiniz hakkında açıklama yazın."

        return
    }

    // This is set before launching, so the button switches to the progress view at once. Nothing
    // in this function clears it; the state is passed to yardimGonder.
    gonderiliyorState.value = true

    // launch returns at once, so submitYardimForm finishes while yardimGonder is still running.
    // The states are passed in so that the coroutine can write results back into the same objects
    // the screen reads.
    coroutineScope.launch {
        yardimGonder(
            client = client,
            session = session,
            yardimTuru = yardimTuruState,
            mesaj = mesajState,
            sonucBasarili = sonucBasariliState,
            sonucMesaji = sonucMesajiState,
            gonderiliyor = gonderiliyorState
        )
    }
}

/**
 * Same call as the initial load in YardimView, with ilkYukleme = true, made callable outside a
 * LaunchedEffect so a reload can be started from other code.
 */
fun sorulariYenidenYukle(
    coroutineScope: CoroutineScope,
    sorularYukleniyor: MutableState<Boolean>,
    dahaFazlaSoruVar: MutableState<Boolean>,
    ilkSorularYukleniyor: MutableState<Boolean>,
    soruYuklemeHatasi: MutableState<String?>,
    soruOffset: MutableIntState,
    client: OkHttpClient,
    sorular: MutableState<List<YardimSoru>>,
    acikSoruId: MutableState<Int?>
) {
    sorulariYukle(coroutineScope, sorularYukleniyor, dahaFazlaSoruVar, ilkSorularYukleniyor, soruYuklemeHatasi, soruOffset, client, sorular, acikSoruId, true)
}

/**
 * A single question card. The blue border marks the open card, and animateContentSize animates the
 * height change when YardimSoruKartContent grows or shrinks with acik.
 */
@Composable
internal fun YardimSoruKart(
    soru: YardimSoru,
    acik: Boolean,
    onClick: () -> Unit
) {
    val borderColor = if (acik) Color(0xFF2563EB) else Color(0xFFE2E8F0)

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .animateContentSize(),
        shape = RoundedCornerShape(13.dp),
        color = Color.White,
        border = BorderStroke(1.dp, borderColor)
    ) {
        YardimSoruKartContent(onClick, acik, soru)
    }
}

// Closes the question if it is already open, otherwise opens this one.
fun soruyuAcKapat(
    soru: YardimSoru,
    acikSoruId: MutableState<Int?>
) {
    // Traced cases: with acikId null and soru.id 5, the result is 5; with acikId 3 and soru.id 5,
    // the result is 5; with acikId 5 and soru.id 5, the result is null. At most one question id is
    // stored, so opening one card closes any other.
    val acikId = acikSoruIdDegeri(acikSoruId)
    acikSoruIdAyarla(acikSoruId, if (acikId == null) soru.id else if (acikId != soru.id) soru.id else null)
}

/**
 * Differs from sorulariYenidenYukle only in passing ilkYukleme = false to sorulariYukle, and it
 * works on the same shared paging state.
 */
fun dahaFazlaSoruYukle(
    coroutineScope: CoroutineScope,
    sorularYukleniyor: MutableState<Boolean>,
    dahaFazlaSoruVar: MutableState<Boolean>,
    ilkSorularYukleniyor: MutableState<Boolean>,
    soruYuklemeHatasi: MutableState<String?>,
    soruOffset: MutableIntState,
    client: OkHttpClient,
    sorular: MutableState<List<YardimSoru>>,
    acikSoruId: MutableState<Int?>
) {
    sorulariYukle(coroutineScope, sorularYukleniyor, dahaFazlaSoruVar, ilkSorularYukleniyor, soruYuklemeHatasi, soruOffset, client, sorular, acikSoruId, false)
}

/**
 * Content for the "more" button. While sorularYukleniyor is true it shows a spinner with
 * "Yükleniyor...", otherwise the label followed by an expand icon, all in the same blue.
 */
@Composable
fun dahaFazlaButtonContent(
    sorularYukleniyor: MutableState<Boolean>,
    rowScope: RowScope
) {
    if (sorularYukleniyorDegeri(sorularYukleniyor)) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color(0xFF2563EB), strokeWidth = 2.dp)
        Spacer(modifier = Modifier.width(8.dp))
        Text("Yükleniyor...", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFF2563EB))
    } else {
        Text("Daha Fazla Göster", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFF2563EB))
        Spacer(modifier = Modifier.width(4.dp))
        Icon(imageVector = Icons.Default.ExpandMore, contentDescription = null, modifier = Modifier.size(19.dp), tint = Color(0xFF2563EB))
    }
}

/**
 * sonucBasarili is read twice within the same composition, so the icon and its tint always agree:
 * a green check on success, a red error icon otherwise.
 */
@Composable
fun sonucDialogIkonu(sonucBasarili: MutableState<Boolean>) {
    Icon(
        imageVector = if (sonucBasariliDegeri(sonucBasarili)) Icons.Default.CheckCircle else Icons.Default.ErrorOutline,
        contentDescription = null,
        tint = if (sonucBasariliDegeri(sonucBasarili)) Color(0xFF16A34A) else Color(0xFFDC2626)
    )
}

/**
 * The title follows the same flag as the icon, so a validation failure, which sets sonucBasarili
 * to false, always shows the failure title.
 */
@Composable
fun sonucDialogBasligi(sonucBasarili: MutableState<Boolean>) {
    Text(
        text = if (sonucBasariliDegeri(sonucBasarili)) "Talebiniz Gönderildi" else "İşlem Gerçekleştirilemedi",
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
}

@Composable
fun sonucDialogMetni(mesajText: String) {
    Text(text = mesajText, textAlign = TextAlign.Center, lineHeight = 20.sp)
}

/**
 * remember with no keys caches one lambda that captures the first sonucMesaji passed in. This
 * works because YardimView passes the same remembered state object on every recomposition.
 */
@Composable
fun sonucDialogTamamButonu(sonucMesaji: MutableState<String?>) {
    val onTamamClick: () -> Unit = remember { { sonucDialogKapat(sonucMesaji) } }
    TextButton(onClick = onTamamClick, content = { tamamButonuContent() })
}

/**
 * Shared by the dialog's dismiss action and its OK button. Setting null removes the dialog on the
 * next recomposition, while sonucBasarili is left as is until the next result overwrites it.
 */
fun sonucDialogKapat(sonucMesaji: MutableState<String?>) {
    sonucMesajiAyarla(sonucMesaji, null)
}

/**
 * Passes its RowScope receiver explicitly to YardimStaticContent.okButtonContent, which takes the
 * scope as a parameter.
 */
@Composable
private fun RowScope.tamamButonuContent() {
    YardimStaticContent.okButtonContent(this)
}
