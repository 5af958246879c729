/*
 * Fills the next-shift card states from one shift record, deriving the card date, colour and
 * remaining time through helper functions.
 */
package com.talvavio.nys.Home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal suspend fun applyNextShift(

    tarihStr: String,
    saatSayisiVal: Int,
    saatAraligiVal: String,
    cssClassVal: String,

    hasShift: MutableState<Boolean>,
    nobetTarihi: MutableState<String>,
    vardiyaSaatSayisi: MutableState<String>,
    vardiyaAraligi: MutableState<String>,
    vardiyaRenk: MutableState<Color>,
    kalanSure: MutableState<String>

) {

    hasShift.value = true
    nobetTarihi.value = formatTarihCard(tarihStr)
    vardiyaSaatSayisi.value = saatSayisiVal.toString()
    vardiyaAraligi.value = saatAraligiVal

    vardiyaRenk.value =
        shiftRenkBul(cssClassVal)

    // Remaining time depends on both the date and the hour range.
    kalanSure.value =
        hesaplaKalanSureCard(tarihStr, saatAraligiVal)
}
