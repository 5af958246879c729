/*
 * Pairs a status string with a list of TalepModel records that may be null.
 */
package com.talvavio.nys.Talep

data class TaleplerimResponse(
    val status: String,
    val data: List<TalepModel>?
)
