/*
 * Immutable record of one entry whose id, tip, etiket and saatAraligi are all non-null.
 */
package com.talvavio.nys.Talep

data class IzinVardiyaItem(
    val id: Int,
    val tip: String,
    val etiket: String,
    val saatAraligi: String
)
