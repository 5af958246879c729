package com.talvavio.nys.Auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * The main function to fetch and manage the state of the consent text.
 * It orchestrates the call to getRizaMetni and provides it with the necessary
 * callback functions to update the UI states.
 */
suspend fun registerViewLoad(
    rizaMetniYukleniyor: MutableState<Boolean>,
    rizaMetniId: MutableIntState,
    rizaMetniBaslik: MutableState<String>,
    rizaMetniIcerik: MutableState<String>,
    rizaMetniVersiyon: MutableState<String>,
    rizaMetniHatasi: MutableState<String?>
) {
    // A success resets the error to null, so a retry after a failure hides the old message. An
    // error leaves earlier loaded text in place.
    getRizaMetni(
        onLoading = { rizaMetniYukleniyor.value = it },
        onSuccess = { id, baslik, icerik, versiyon ->
            rizaMetniId.intValue = id
            rizaMetniBaslik.value = baslik
            rizaMetniIcerik.value = icerik
            rizaMetniVersiyon.value = versiyon
            rizaMetniHatasi.value = null
        },
        onError = { rizaMetniHatasi.value = it }
    )
}
