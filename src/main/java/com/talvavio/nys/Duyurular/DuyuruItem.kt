/*
 * Immutable value record with two Int and five non-null String fields.
 */
package com.talvavio.nys.Duyurular

data class DuyuruItem(
    val id: Int,
    val servisKodu: String,
    val baslik: String,
    val metin: String,
    val onemDerecesi: Int,
    val yapanAdSoyad: String,
    val olusturmaTarihi: String
)
