package com.talvavio.nys.Talep

import androidx.compose.runtime.MutableState

/**
 * Click handler of a card's delete button: remembers which request is meant, then opens the
 * confirmation dialog.
 */
internal fun deleteClickAction(
    talep: TalepModel,
    selectedTalepId: MutableState<Int?>,
    showDeleteAlert: MutableState<Boolean>
): () -> Unit = {
    selectedTalepId.value = talep.id
    showDeleteAlert.value = true
}
