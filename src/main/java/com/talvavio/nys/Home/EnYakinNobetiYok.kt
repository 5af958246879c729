/*
 * Resets the next-shift card to placeholder values, and also clears the area summary text, which
 * applyNextShift does not set.
 */
package com.talvavio.nys.Home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal suspend fun clearNextShift(

    hasShift: MutableState<Boolean>,
    nobetTarihi: MutableState<String>,
    vardiyaSaatSayisi: MutableState<String>,
    vardiyaAraligi: MutableState<String>,
    vardiyaRenk: MutableState<Color>,
    kalanSure: MutableState<String>,
    alanOzetiMetni: MutableState<String>

) {

    hasShift.value = false
    nobetTarihi.value = "Gelecek nöbetiniz yok"
    vardiyaSaatSayisi.value = "--"
    vardiyaAraligi.value = "--:--"
    vardiyaRenk.value = Color.Gray
    kalanSure.value = ""
    alanOzetiMetni.value = ""
}
