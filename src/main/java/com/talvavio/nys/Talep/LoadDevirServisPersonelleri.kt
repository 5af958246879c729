package com.talvavio.nys.Talep

import androidx.compose.runtime.MutableState
import com.talvavio.nys.Auth.UserSession
import okhttp3.OkHttpClient

/**
 * Loads the colleagues a shift can be handed over to: the service's staff without the session's
 * own person, as for the swap list.
 */
internal suspend fun loadDevirServisPersonelleri(
    session: UserSession,
    isLoading: MutableState<Boolean>,
    staffList: MutableState<List<ServisPersonelItem>>,
    errorMessage: MutableState<String?>
) = loadServisPersonelleri(OkHttpClient(), session, isLoading, staffList, errorMessage)
