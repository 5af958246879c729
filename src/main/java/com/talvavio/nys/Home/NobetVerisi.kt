/*
 * Immutable record of one shift's date, hour count, hour range and style-class string.
 */
package com.talvavio.nys.Home

data class NobetVerisi(
    val tarih: String,
    val saatSayisi: Int,
    val saatAraligi: String,
    val cssClass: String
)
