/*
 * Holds a status string and an optional list of BildirimTalepModel records.
 */
package com.talvavio.nys.Notification

data class BildirimResponse(
    val status: String,
    val data: List<BildirimTalepModel>?
)
