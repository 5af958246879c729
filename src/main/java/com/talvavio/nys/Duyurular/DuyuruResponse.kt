/*
 * Pairs a status string with a DuyuruItem list that may be null.
 */
package com.talvavio.nys.Duyurular

data class DuyuruResponse(
    val status: String,
    val data: List<DuyuruItem>?
)
