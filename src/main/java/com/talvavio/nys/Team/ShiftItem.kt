/*
 * Immutable shift record; its id is rebuilt on every read from tarih and vardiyaId, so vardiyaId 3
 * yields an id ending "-3".
 */
package com.talvavio.nys.Team

data class ShiftItem(
    val tarih: String,
    val vardiyaId: Int,
    val saatAraligi: String,
    val saatSayisi: Int,
    val cssClass: String?,
    val vardiyaTipi: String?
) {
    // Kimlik: tarih-vardiyaId
    val id: String get() = "$tarih-$vardiyaId"
}
