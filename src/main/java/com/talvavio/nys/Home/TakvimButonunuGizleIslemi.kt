/*
 * Asks takvimButonunuGizle to hide the calendar button for the session. On success it sets the
 * show flag to false; on failure it sets an error message.
 */
package com.talvavio.nys.Home

import androidx.compose.runtime.MutableState
import com.talvavio.nys.Auth.UserSession

suspend fun takvimButonunuGizleIslemi(
    session: UserSession,
    takvimButonGoster: MutableState<Boolean?>,
    butonGizleniyor: MutableState<Boolean>,
    hataMesaji: MutableState<String?>
) {
    val sonuc = takvimButonunuGizle(session)
    if (sonuc) {
        takvimButonGoster.value = false
    } else {
        // Only the failure path clears butonGizleniyor, so the hide action can be retried; success
        // leaves it as it is.
        butonGizleniyor.value = false
        hataMesaji.value = "Takvim butonu gizlenemedi. Lütfen tekrar deneyin."
    }
}
