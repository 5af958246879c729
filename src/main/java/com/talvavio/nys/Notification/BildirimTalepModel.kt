/*
 * A single record: an id, two date strings each with an optional hour count and range, an optional
 * note, an integer state and a creation string.
 */
package com.talvavio.nys.Notification

data class BildirimTalepModel(
    val id: Int,
    val talepEdenAdSoyad: String?,
    val talepEdilenTarih: String,
    val talepEdilenSaatSayisi: Int?,
    val talepEdilenSaatAraligi: String?,
    val hedefTarih: String,
    val hedefSaatSayisi: Int?,
    val hedefSaatAraligi: String?,
    val notIcerigi: String?,
    val durum: Int,
    val olusturmaTarihi: String
)
