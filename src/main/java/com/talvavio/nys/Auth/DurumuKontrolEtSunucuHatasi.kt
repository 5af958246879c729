/*
 * Reports a failed server connection to onError with a fixed Turkish message.
 */
package com.talvavio.nys.Auth

internal class DurumuKontrolEtSunucuHatasi(private val onError: (String) -> Unit) {
    fun execute() {
        onError("Sunucuya bağlanılamadı.")
    }
}
