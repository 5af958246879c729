/*
 * Shift record whose id concatenates tarih and vardiyaId.
 */
package com.talvavio.nys.Team

//Nöbet Şablonu
data class NobetItem(
    val tarih: String,
    val vardiyaId: Int,
    val saatAraligi: String,
    val saatSayisi: Int,
    val cssClass: String?,
    val vardiyaTipi: String?
) {
    /**
     * Computed on each access; serves as the selection key.
     */
    val id: String get() = tarih + vardiyaId
}
