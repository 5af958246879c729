/*
 * Reports a failed status read to onError with a fixed Turkish message.
 */
package com.talvavio.nys.Auth

internal class DurumuKontrolEtDurumHatasi(private val onError: (String) -> Unit) {
    fun execute() {
        onError("Durum alınamadı.")
    }
}
