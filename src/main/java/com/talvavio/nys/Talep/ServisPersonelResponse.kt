/*
 * Pairs a status string with a nullable list of ServisPersonelItem.
 */
package com.talvavio.nys.Talep

data class ServisPersonelResponse(
    val status: String,
    val data: List<ServisPersonelItem>?
)
