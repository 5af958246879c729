/*
 * Returns true only when the list is non-empty and every shift is already in the calendar.
 */
package com.talvavio.nys.Home

import android.content.Context
import androidx.compose.runtime.MutableState

fun hepsiEkliMi(
    nobetler: MutableState<List<TakvimNobeti>>,
    context: Context
): Boolean {
    val liste = nobetler.value
    return liste.isNotEmpty() && liste.all { nobetTakvimdeVarMi(context, it) }
}
