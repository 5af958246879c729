/*
 * Carries a login attempt's success flag and message plus profile fields, which default to zero or
 * empty strings.
 */
package com.talvavio.nys.Auth

internal data class LoginResult(
    val success: Boolean,
    val message: String,
    val personelId: Int = 0,
    val durum: Int = 0,
    val adSoyad: String = "",
    val personelNysKodu: String = "",
    val servisNysKodu: String = "",
    val ePosta: String = "",
    val telefon: String = ""
)
