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

@Composable
fun YardimView(session: UserSession) {
    // Coroutines started from this scope are cancelled when the screen leaves composition, so late
    // replies cannot write into stale state.
    val coroutineScope = rememberCoroutineScope()
    // Remembered so recompositions reuse one client and its connection pool instead of building a
    // new OkHttpClient on every pass.
    val client = remember { OkHttpClient() }

    val yardimTuru = remember { mutableStateOf("") }
    val mesaj = remember { mutableStateOf("") }
    val turMenuAcik = remember { mutableStateOf(false) }
    val gonderiliyor = remember { mutableStateOf(false) }
    val sonucMesaji = remember { mutableStateOf<String?>(null) }
    val sonucBasarili = remember { mutableStateOf(false) }

    val sorular = remember { mutableStateOf<List<YardimSoru>>(emptyList()) }
    val acikSoruId = remember { mutableStateOf<Int?>(null) }
    val sorularYukleniyor = remember { mutableStateOf(false) }
    // Starts true because the LaunchedEffect only runs after the first composition, so the first
    // frame already counts as the initial load.
    val ilkSorularYukleniyor = remember { mutableStateOf(true) }
    val dahaFazlaSoruVar = remember { mutableStateOf(false) }
    // Int state without boxing. Starts at 0 so the first load asks for the beginning of the list.
    val soruOffset = remember { mutableIntStateOf(0) }
    val soruYuklemeHatasi = remember { mutableStateOf<String?>(null) }

    val yardimTurleri = listOf(
        "Hata / Sorun Bildirimi",
        "Sistem Önerisi / İstek",
        "Hesap İşlemleri",
        "Diğer Teknik Destek"
    )

    // Keyed on Unit, so the first page of questions loads once when the screen enters composition,
    // not on each recomposition.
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
            color = androidx.compose.ui.graphics.Color.White,
            shadowElevation = 2.dp
        ) {
        }

        Spacer(Modifier.height(18.dp))

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            color = androidx.compose.ui.graphics.Color.White,
            shadowElevation = 2.dp
        ) {
            yardimTurleriMenusu(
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
            color = androidx.compose.ui.graphics.Color.White,
            shadowElevation = 2.dp
        ) {
            sorularListesi(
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

    // The dialog is shown only while sonucMesaji holds text. Both the dismiss request and the
    // Tamam button set it back to null, which removes the dialog on the next recomposition.
    sonucMesajiDegeri(sonucMesaji)?.let { mesajText ->
        AlertDialog(
            onDismissRequest = { sonucMesajiniKapat(sonucMesaji) },
            confirmButton = { sonucMesajiOnay(sonucMesaji) },
            icon = { sonucBasariliIkonu(sonucBasarili) },
            title = { sonucBasariliBaslik(sonucBasarili) },
            text = { mesajMetni(mesajText) }
        )
    }
}

/**
 * Reading the state here, during composition, makes the screen recompose whenever a new result
 * message is set.
 */
private fun sonucMesajiDegeri(sonucMesaji: MutableState<String?>): String? {
    return sonucMesaji.value
}

private fun sonucMesajiniKapat(sonucMesaji: MutableState<String?>) {
    sonucMesaji.value = null
}

@Composable
private fun sonucBasariliIkonu(sonucBasarili: MutableState<Boolean>) {
}

@Composable
private fun sonucBasariliBaslik(sonucBasarili: MutableState<Boolean>) {
}

@Composable
private fun sonucMesajiOnay(sonucMesaji: MutableState<String?>) {
    Button(onClick = { sonucMesaji.value = null }) {
        Text("Tamam")
    }
}

@Composable
private fun mesajMetni(mesajText: String) {
    Text(mesajText)
}
