/*
 * Pairs a status string with a nullable list of PersonelBildirimModel.
 */
package com.talvavio.nys.Notification

data class PersonelBildirimResponse(
    val status: String,
    val data: List<PersonelBildirimModel>?
)
