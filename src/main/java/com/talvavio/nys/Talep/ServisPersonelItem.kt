/*
 * Immutable value type with two Int and three String fields.
 */
package com.talvavio.nys.Talep

data class ServisPersonelItem(
    val id: Int,
    val servisKodu: String,
    val personelId: Int,
    val personelNysKodu: String,
    val adSoyad: String,
)
