package com.talvavio.nys.Yardim

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient

fun YardimViewLambda87Lambda86Lambda85Lambda77Lambda76Lambda75(
    coroutineScope: CoroutineScope,
    sorularYukleniyor: MutableState<Boolean>,
    dahaFazlaSoruVar: MutableState<Boolean>,
    ilkSorularYukleniyor: MutableState<Boolean>,
    soruYuklemeHatasi: MutableState<Boolean>,
    soruOffset: MutableIntState,
    client: OkHttpClient,
    sorular: MutableState<List<YardimSoru>>,
    acikSoruId: MutableState<Int?>
) {
    // Same call as the other loader wrapper except that the final flag is true here.
    YardimView_sorulariYukle(coroutineScope, sorularYukleniyor, dahaFazlaSoruVar, ilkSorularYukleniyor, soruYuklemeHatasi, soruOffset, client, sorular, acikSoruId, true)
}

@Composable
private fun YardimSoruKart(
    soru: YardimSoru,
    acik: Boolean,
    onClick: () -> Unit
) {
    // A blue border marks the open card; closed cards get a light grey one.
    val borderColor = if (acik) Color(0xFF2563EB) else Color(0xFFE2E8F0)

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .animateContentSize(),
        shape = RoundedCornerShape(13.dp),
        color = Color.White,
        border = BorderStroke(1.dp, borderColor)
    ) {
        YardimSoruKartLambda105(onClick, acik, soru)
    }
}

// Closes the question if it is already open, otherwise opens this one.
fun YardimViewLambda87Lambda86Lambda85Lambda81Lambda80Lambda79(
    soru: YardimSoru,
    acikSoruId: MutableState<Int?>
) {
    val integer = YardimViewLambda23(acikSoruId)
    val id = soru.id
    // An open question has a non-null id. Tapping a different question moves the open slot to it,
    // so at most one question is open at a time.
    YardimViewLambda24(acikSoruId, if (integer == null) soru.id else if (integer != id) soru.id else null)
}

fun YardimViewLambda87Lambda86Lambda85Lambda83Lambda82(
    coroutineScope: CoroutineScope,
    sorularYukleniyor: MutableState<Boolean>,
    dahaFazlaSoruVar: MutableState<Boolean>,
    ilkSorularYukleniyor: MutableState<Boolean>,
    soruYuklemeHatasi: MutableState<Boolean>,
    soruOffset: MutableIntState,
    client: OkHttpClient,
    sorular: MutableState<List<YardimSoru>>,
    acikSoruId: MutableState<Int?>
) {
    // Same call as the other loader wrapper except that the final flag is false here.
    YardimView_sorulariYukle(coroutineScope, sorularYukleniyor, dahaFazlaSoruVar, ilkSorularYukleniyor, soruYuklemeHatasi, soruOffset, client, sorular, acikSoruId, false)
}

@Composable
fun YardimViewLambda87Lambda86Lambda85Lambda84(
    sorularYukleniyor: MutableState<Boolean>,
    thisTextButton: RowScope
) {
    // While a load is running, the button shows a spinner instead of the "show more" label.
    if (YardimViewLambda26(sorularYukleniyor)) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color(0xFF2563EB), strokeWidth = 2.dp)
        Spacer(modifier = Modifier.width(8.dp))
        Text("Yükleniyor...", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFF2563EB))
    } else {
        Text("Daha Fazla Göster", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFF2563EB))
        Spacer(modifier = Modifier.width(4.dp))
        // The text beside the icon carries the meaning, so the icon has no description.
        Icon(imageVector = Icons.Default.ExpandMore, contentDescription = null, modifier = Modifier.size(19.dp), tint = Color(0xFF2563EB))
    }
}

fun YardimViewLambda96Lambda89Lambda88(sonucMesaji: MutableState<String>) {
    // Does exactly what YardimViewLambda96Lambda92Lambda91Lambda90 does: passes null to
    // YardimViewLambda15.
    YardimViewLambda15(sonucMesaji, null)
}

@Composable
fun YardimViewLambda96Lambda93(sonucBasarili: MutableState<Boolean>) {
    // The icon and its tint come from the same flag: a green check for success, a red error mark
    // otherwise.
    Icon(
        imageVector = if (YardimViewLambda17(sonucBasarili)) Icons.Default.CheckCircle else Icons.Default.ErrorOutline,
        contentDescription = null,
        tint = if (YardimViewLambda17(sonucBasarili)) Color(0xFF16A34A) else Color(0xFFDC2626)
    )
}

@Composable
fun YardimViewLambda96Lambda94(sonucBasarili: MutableState<Boolean>) {
    Text(
        text = if (YardimViewLambda17(sonucBasarili)) "Talebiniz Gönderildi" else "İşlem Gerçekleştirilemedi",
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
}

@Composable
fun YardimViewLambda96Lambda95(mesajText: String) {
    Text(text = mesajText, textAlign = TextAlign.Center, lineHeight = 20.sp)
}

@Composable
fun YardimViewLambda96Lambda92(sonucMesaji: MutableState<String>) {
    // remember has no key, so this click lambda is built once and keeps the first sonucMesaji it
    // saw. A different state object passed in later is ignored. The upside is that TextButton gets
    // the same onClick on every recomposition.
    val function: () -> Unit = remember { { YardimViewLambda96Lambda92Lambda91Lambda90(sonucMesaji) } }
    TextButton(onClick = function, content = { YardimViewLambda96Lambda92Content() })
}

fun YardimViewLambda96Lambda92Lambda91Lambda90(sonucMesaji: MutableState<String>) {
    YardimViewLambda15(sonucMesaji, null)
}
