/*
 * Holds ten read-only, non-null strings for one record, with equality and copy supplied by the
 * data class.
 */
package com.talvavio.nys.Profile

data class PersonelModel(
    val ad: String,
    val soyad: String,
    val eposta: String,
    val telefon: String,
    val unvan: String,
    val cinsiyet: String,
    val servisNysKodu: String,
    val personelNysKodu: String,
    val hastaneAdi: String,
    val servisAdi: String
)
