/*
 * Immutable value holding a personelId, a tarih string and vardiya fields.
 */
package com.talvavio.nys.Schedule

data class NobetModel(
    val personelId: Int,
    val tarih: String,
    val vardiyaId: Int,
    val vardiyaTipi: String,
    val vardiyaEtiket: String,
    val saatAraligi: String
)
