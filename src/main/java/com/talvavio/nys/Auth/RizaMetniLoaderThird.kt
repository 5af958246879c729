/*
 * Passes getRizaMetni three lambdas that write into the supplied state holders: the loading flag,
 * the four fields of a successful result, and the error text.
 */
package com.talvavio.nys.Auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

suspend fun loadRizaMetniThird(
    rizaMetniYukleniyor: MutableState<Boolean>,
    rizaMetniId: MutableIntState,
    rizaMetniBaslik: MutableState<String>,
    rizaMetniIcerik: MutableState<String>,
    rizaMetniVersiyon: MutableState<String>,
    rizaMetniHatasi: MutableState<String?>
) {
    getRizaMetni(
        { rizaMetniYukleniyor.value = it },
        { id, baslik, icerik, versiyon ->
            rizaMetniId.intValue = id
            rizaMetniBaslik.value = baslik
            rizaMetniIcerik.value = icerik
            rizaMetniVersiyon.value = versiyon
            // The error is cleared together with the four fields, so the state never holds both
            // fresh content and an error left over from an earlier call.
            rizaMetniHatasi.value = null
        },
        { hata -> rizaMetniHatasi.value = hata }
    )
}
