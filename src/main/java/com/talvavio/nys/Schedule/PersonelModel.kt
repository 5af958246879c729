/*
 * Immutable record; only id and personelAdSoyad are non-nullable, the rest accept null.
 */
package com.talvavio.nys.Schedule

data class PersonelModel(
    val id: Int,
    val staffNysKodu: String?,
    val personelAdSoyad: String,
    val personelUnvan: String?,
    val cinsiyet: String?,
    val joinDate: String? // Personelin giriş tarihi
)
