/*
 * Starts login by passing the current email and password values and the session to girisYapIslemi,
 * and exposes its loading flag and warning message through Compose state holders.
 */
package com.talvavio.nys.Auth

import androidx.compose.runtime.MutableState

internal suspend fun loginViewGirisBaslat(
    session: UserSession,
    emailState: MutableState<String>,
    passwordState: MutableState<String>,
    isLoadingState: MutableState<Boolean>,
    uyariMesajiState: MutableState<String>,
    showAlertState: MutableState<Boolean>
) {
    girisYapIslemi(
        emailState.value,
        passwordState.value,
        session,
        {
            isLoadingState.value = it
        },
        {
            // A null message leaves the alert hidden and the previous warning unchanged.
            if (it != null) {
                uyariMesajiState.value = it
                showAlertState.value = true
            }
        }
    )
}
