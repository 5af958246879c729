/*
 * Checks one staff member's status through durumuKontrolEt and maps the result onto shared Compose
 * state. An update stores the new status in durumState and the session, and an error raises an
 * alert carrying its message.
 */
package com.talvavio.nys.Auth

import androidx.compose.runtime.MutableState
import okhttp3.OkHttpClient

internal class DurumScreenDurumKontrol(private val personelId: Int, private val client: OkHttpClient, private val session: UserSession, private val onNavigateToMain: () -> Unit, private val durumState: MutableState<Int>, private val uyariMesajiState: MutableState<String>, private val showAlertState: MutableState<Boolean>) {
    suspend fun execute() {
        durumuKontrolEt(personelId, client, {
            yeniDurum, yeniServisKodu -> onDurumGuncellendi(yeniDurum, yeniServisKodu)
        }, {
            err -> onHata(err)
        })
    }

    private fun onDurumGuncellendi(yeniDurum: Int, yeniServisKodu: String) {
        durumState.value = yeniDurum
        session.updateDurumVeServis(yeniDurum, yeniServisKodu)

        // Status 1 leaves for the main screen without an alert; any other value, for example 0,
        // shows the described status instead.
        if (yeniDurum == 1) {
            onNavigateToMain()
        } else {
            uyariMesajiState.value = "Durumunuz güncellendi: ${durumAciklamasi(yeniDurum)}"
            showAlertState.value = true
        }
    }

    private fun onHata(err: String) {
        uyariMesajiState.value = err
        showAlertState.value = true
    }

}
