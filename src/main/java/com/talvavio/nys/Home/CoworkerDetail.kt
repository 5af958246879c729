/*
 * Immutable value record of four non-null strings, with data-class equality.
 */
package com.talvavio.nys.Home

data class CoworkerDetail(
    val adSoyad: String,
    val rol: String,
    val saatAraligi: String,
    val detayMesaj: String
)
