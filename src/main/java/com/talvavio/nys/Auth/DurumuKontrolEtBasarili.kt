/*
 * Passes a new status and service code to onSuccess; a null code throws.
 */
package com.talvavio.nys.Auth

internal class DurumuKontrolEtBasarili(private val onSuccess: (Int, String) -> Unit, private val yeniDurum: Int, private val yeniServisKodu: String?) {
    fun execute() {
        onSuccess(yeniDurum, yeniServisKodu!!)
    }
}
