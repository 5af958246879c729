/*
 * A status string plus two independently nullable lists, of CizelgeItem and IzinVardiyaItem
 * entries.
 */
package com.talvavio.nys.Talep

data class IzinTalepResponse(
    val status: String,
    val cizelgeler: List<CizelgeItem>?,
    val vardiyalar: List<IzinVardiyaItem>?
)
