/*
 * Holds one request record as an immutable value compared by its fields; only id,
 * talepEdilenTarih, durum and olusturmaTarihi are required, and all other fields may be null.
 */
package com.talvavio.nys.Talep

data class TalepModel(
    val id: Int,
    val veriTuru: String?,
    val hedefPersonelAdSoyad: String?,
    val talepEdilenTarih: String,
    val talepEdilenSaatSayisi: Int?,
    val talepEdilenSaatAraligi: String?,
    val hedefTarih: String?,
    val hedefSaatSayisi: Int?,
    val hedefSaatAraligi: String?,
    val notIcerigi: String?,
    val durum: Int,
    val olusturmaTarihi: String
)
