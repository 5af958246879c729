/*
 * Pairs a status string with a list of RaporModel entries that may be null.
 */
package com.talvavio.nys.Raporlarim

data class RaporlarimResponse(
    val status: String,
    val data: List<RaporModel>?
)
