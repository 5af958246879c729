/*
 * Passes the current shift list to tumNobetleriTakvimeEkle and returns its Boolean result
 * unchanged.
 */
package com.talvavio.nys.Home

import android.content.Context
import androidx.compose.runtime.MutableState

fun nobetleriEkleSonuc(
    context: Context,
    nobetler: MutableState<List<TakvimNobeti>>,
): Boolean {

    val baglamNobetler = nobetler.value

    return tumNobetleriTakvimeEkle(context, baglamNobetler)
}
