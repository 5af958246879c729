/*
 * Holds one record of twelve read-only values and has no logic of its own; being a data class, it
 * gets value equality, hashCode, toString and copy.
 */
package com.talvavio.nys.Notification

/**
 * Only four fields accept null, and both date fields are stored as unparsed strings.
 */
data class PersonelDevirModel(
    val id: Int,
    val servisKodu: String,
    val devredenPersonelKodu: String,
    val devredenAdSoyad: String?,
    val hedefPersonelKodu: String,
    val devredilenTarih: String,
    val devredilenVardiyaId: Int,
    val devredilenSaatSayisi: Int?,
    val devredilenSaatAraligi: String?,
    val notIcerigi: String?,
    val durum: Int,
    val olusturmaTarihi: String
)
