/*
 * Immutable staff record pairing identifiers and display text with a Compose Color; data class
 * equality compares all six constructor fields.
 */
package com.talvavio.nys.Team

import androidx.compose.ui.graphics.Color

data class StaffMember(
    val id: Int,
    val personelNysKodu: String,
    val initials: String,
    val name: String,         // tam ad
    val role: String,
    val color: Color
)
