/*
 * Immutable record of one entry: an id, two code strings, a label, year, month and a text status.
 */
package com.talvavio.nys.Talep

data class CizelgeItem(
    val id: Int,
    val cizelgeNysKodu: String,
    val servisNysKodu: String,
    val tarihEtiket: String,
    val yil: Int,
    val ay: Int,
    val durum: String
)
