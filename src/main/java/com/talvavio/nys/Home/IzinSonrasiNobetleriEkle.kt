/*
 * Checks on the IO dispatcher whether every shift is already in the calendar. If so, it only sets
 * the all-added flag; otherwise it hands off to nobetleriEkle. The caller's MutableState objects
 * reach nobetleriEkle only through getter and setter lambdas.
 */
package com.talvavio.nys.Home

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun izinSonrasiNobetleriEkle(
    scope: CoroutineScope,
    nobetler: MutableState<List<TakvimNobeti>>,
    context: Context,
    tumNobetlerEkli: MutableState<Boolean>,
    hataMesaji: MutableState<String?>,
    ekleniyor: MutableState<Boolean>
) {
    try {

        // The calendar check runs on Dispatchers.IO so it does not block the calling dispatcher;
        // execution then resumes on the caller's context.
        val hepsiEkli = withContext(Dispatchers.IO) {
            hepsiEkliMi(nobetler, context)
        }

        if (hepsiEkli) {
            tumNobetlerEkli.value = true
        } else {
            // The nobetler lambda reads the state when nobetleriEkle calls it, so it sees the
            // current list rather than one captured here.
            nobetleriEkle(
                scope = scope,
                nobetler = { nobetler.value },
                hataMesaji = { hataMesaji.value = it },
                ekleniyor = { ekleniyor.value = it },
                context = context,
                tumNobetlerEkli = { tumNobetlerEkli.value = it }
            )
        }
    } catch (e: Exception) {
        // If the check fails, fall back to adding the shifts anyway
        nobetleriEkle(
            scope = scope,
            nobetler = { nobetler.value },
            hataMesaji = { hataMesaji.value = it },
            ekleniyor = { ekleniyor.value = it },
            context = context,
            tumNobetlerEkli = { tumNobetlerEkli.value = it }
        )
    }
}
