/*
 * Immutable value for one report entry, in which notIcerigi is the only field that may be null.
 */
package com.talvavio.nys.Raporlarim

data class RaporModel(
    val id: Int,
    val personelAdSoyad: String,
    val personelUnvan: String,
    val tarih: String,
    val notIcerigi: String?,
    val yuklemeDurumu: Int,
    val durum: Int,
    val olusturmaTarihi: String,
    val durumMetin: String
)
