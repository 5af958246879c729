/*
 * Sends the code held in servisKoduState as a service request for one staff member through
 * guncelleServisTalebi, then reports the outcome through the alert state. On success it also
 * resets the status to 0 in both durumState and the session.
 */
package com.talvavio.nys.Auth

import androidx.compose.runtime.MutableState
import okhttp3.OkHttpClient

internal class DurumScreenServisTalebi(private val personelId: Int, private val client: OkHttpClient, private val servisKoduState: MutableState<String>, private val session: UserSession, private val uyariMesajiState: MutableState<String>, private val showAlertState: MutableState<Boolean>, private val durumState: MutableState<Int>) {
    suspend fun execute() {
        val servisKodu = servisKoduState.value
        guncelleServisTalebi(personelId, servisKodu, client, {
            msg -> onServisBasarili(msg)
        }, {
            err -> onServisHatasi(err)
        })
    }

    private fun onServisBasarili(msg: String) {
        uyariMesajiState.value = msg
        showAlertState.value = true
        durumState.value = 0
        // Reads servisKoduState before the next line clears it, so the session keeps the submitted
        // code.
        session.updateDurumVeServis(0, servisKoduState.value)
        servisKoduState.value = ""
    }

    private fun onServisHatasi(err: String) {
        uyariMesajiState.value = err
        showAlertState.value = true
    }

}
