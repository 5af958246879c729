/*
 * Replaces the rules list state with the given list, so Compose readers of it recompose.
 */
package com.talvavio.nys.Talep

import androidx.compose.runtime.MutableState

internal fun updateKurallarListesi(
    kurallarListesi: MutableState<List<String>>,
    gelenKurallar: List<String>
) {
    kurallarListesi.value = gelenKurallar
}
