/*
 * Holds one help question with its id, question text and answer.
 */
package com.talvavio.nys.Yardim

data class YardimSoru(
    val id: Int,
    val soru: String,
    val cevap: String
)
