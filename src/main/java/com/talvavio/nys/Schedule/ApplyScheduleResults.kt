/*
 * Writes parsed schedule results into Compose MutableState holders so observing UI updates. Header
 * fields come from the parsed record or from placeholder defaults, and list fields are replaced
 * either way.
 */
package com.talvavio.nys.Schedule

import androidx.compose.runtime.MutableState

fun applyScheduleResults(
    parsedCizelge: CizelgeModel?,
    parsedStaff: List<PersonelModel>,
    parsedNobetler: List<NobetModel>,
    parsedOzetler: List<OzetModel>,
    parsedTatiller: List<String>,
    parsedTatilMap: Map<String, String>,
    cizelgeKodu: MutableState<String>,
    cizelgeDurumu: MutableState<String>,
    tarihEtiket: MutableState<String>,
    currentMonth: MutableState<Int>,
    currentYear: MutableState<Int>,
    staffList: MutableState<List<PersonelModel>>,
    nobetlerListesi: MutableState<List<NobetModel>>,
    ozetlerListesi: MutableState<List<OzetModel>>,
    resmiTatillerListesi: MutableState<List<String>>,
    tatilIsimleriMap: MutableState<Map<String, String>>
) {
    if (parsedCizelge != null) {
        cizelgeKodu.value = parsedCizelge.cizelge_nys_kodu
        cizelgeDurumu.value = parsedCizelge.durum
        tarihEtiket.value = parsedCizelge.tarih_etiket
    } else {
        // With no parsed record, the header shows placeholder text and a draft status instead of
        // keeping earlier values.
        cizelgeKodu.value = "Kayıt Yok"
        cizelgeDurumu.value = "taslak"
        // Reads currentMonth and currentYear, so callers must set these first.
        tarihEtiket.value = "${getMonthName(currentMonth.value)} ${currentYear.value}"
    }
    // Assigned in both branches, so an empty parsed list clears stale entries.
    staffList.value = parsedStaff
    nobetlerListesi.value = parsedNobetler
    ozetlerListesi.value = parsedOzetler
    resmiTatillerListesi.value = parsedTatiller
    tatilIsimleriMap.value = parsedTatilMap
}
