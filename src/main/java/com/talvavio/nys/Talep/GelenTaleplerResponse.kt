/*
 * Pairs a status string with a nullable list of GelenTalepModel entries.
 */
package com.talvavio.nys.Talep

data class GelenTaleplerResponse(
    val status: String,
    val data: List<GelenTalepModel>?
)
