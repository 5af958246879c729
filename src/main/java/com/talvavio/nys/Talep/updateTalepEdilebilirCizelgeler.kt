/*
 * Ends loading, then keeps only schedules whose durum equals talep, ignoring case.
 */
package com.talvavio.nys.Talep

import androidx.compose.runtime.MutableState

internal fun applyCizelgeler(
    allCizelgeler: List<CizelgeItem>,
    isLoading: MutableState<Boolean>,
    cizelgeler: MutableState<List<CizelgeItem>>,
    selectedCizelge: MutableState<CizelgeItem?>
) {
    isLoading.value = false

    val talepAsamasindakiler = allCizelgeler.filter {
        it.durum.equals("talep", ignoreCase = true)
    }

    cizelgeler.value = talepAsamasindakiler
    // Selects the first match, or null when nothing matched.
    selectedCizelge.value = talepAsamasindakiler.firstOrNull()
}
