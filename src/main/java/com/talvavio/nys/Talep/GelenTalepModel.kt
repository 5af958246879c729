/*
 * Immutable record of one incoming entry; only id, both target and requested date strings, the
 * integer durum and olusturmaTarihi are non-null, so every other field needs a null check.
 */
package com.talvavio.nys.Talep

data class GelenTalepModel(
    val id: Int,
    val veriTuru: String?,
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
