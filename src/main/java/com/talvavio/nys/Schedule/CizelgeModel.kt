/*
 * Immutable schedule record that keeps yil and ay as integers and durum as text.
 */
package com.talvavio.nys.Schedule

data class CizelgeModel(
    val cizelge_nys_kodu: String,
    val servis_nys_kodu: String,
    val tarih_etiket: String,
    val yil: Int,
    val ay: Int,
    val durum: String
)
