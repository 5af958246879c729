package com.talvavio.nys.Auth

import androidx.compose.runtime.MutableState
import okhttp3.OkHttpClient

internal class DurumScreenServisTalebi3(private val personelId: Int, private val client: OkHttpClient, private val servisKoduDelegate: MutableState<String>, private val session: UserSession, private val uyariMesajiDelegate: MutableState<String>, private val showAlertDelegate: MutableState<Boolean>, private val durumDelegate: MutableState<Int>) {
    /**
     * Reads the code typed at call time and sends it; success resets status to 0.
     */
    suspend fun execute() {
        val servisKodu = servisKoduDelegate.value
        guncelleServisTalebi(personelId, servisKodu, client, {
            msg -> onServisBasarili(msg)
        }, {
            err -> onServisHatasi(err)
        })
    }

    private fun onServisBasarili(msg: String) {
        uyariMesajiDelegate.value = msg
        showAlertDelegate.value = true
        durumDelegate.value = 0
        // Must run before the code is cleared on the next line, or the session would store an
        // empty code.
        session.updateDurumVeServis(0, servisKoduDelegate.value)
        servisKoduDelegate.value = ""
    }

    private fun onServisHatasi(err: String) {
        uyariMesajiDelegate.value = err
        showAlertDelegate.value = true
    }

}
