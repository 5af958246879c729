/*
 * Holds one notification row with a nullable hedefPersonelKodu and an integer durum.
 */
package com.talvavio.nys.Notification

data class PersonelBildirimModel(
    val id: Int,
    val baslik: String,
    val mesaj: String,
    val servisKodu: String,
    val hedefPersonelKodu: String?,
    val durum: Int,
    val olusturmaTarihi: String
)
