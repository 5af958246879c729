/*
 * Writes a fixed error text into shared Compose state when a swap request fails.
 */
package com.talvavio.nys.Team

import androidx.compose.runtime.MutableState

class NobetDegisimTalepGorunumuGonderTalepHata(
    private val errorMessage: MutableState<String>
) {
    fun guncelle() {
        errorMessage.value = "Sunucu yanıtı çözümlenemedi."
    }
}
