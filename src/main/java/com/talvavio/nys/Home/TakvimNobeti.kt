/*
 * Immutable calendar shift holding its date, shift label and time range as strings.
 */
package com.talvavio.nys.Home

data class TakvimNobeti(
    val tarih: String,
    val vardiyaEtiket: String,
    val saatAraligi: String
)
