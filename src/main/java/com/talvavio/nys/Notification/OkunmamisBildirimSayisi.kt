package com.talvavio.nys.Notification

import com.talvavio.nys.Auth.UserSession
import okhttp3.OkHttpClient

private val sayacClient = OkHttpClient()

/**
 * The count for the main screen's notification badge; 0 when the lists can't be fetched.
 */
suspend fun okunmamisBildirimSayisi(session: UserSession): Int =
    try {
        bildirimleriGetir(sayacClient, session).okunmamisSayisi
    } catch (e: Exception) {
        0
    }
