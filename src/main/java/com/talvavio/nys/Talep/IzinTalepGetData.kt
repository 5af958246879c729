/*
 * Like IzinTalepResponse minus vardiyalar: a status string plus a nullable CizelgeItem list.
 */
package com.talvavio.nys.Talep

data class IzinTalepGetData(
    val status: String,
    val cizelgeler: List<CizelgeItem>?
)
