package com.talvavio.nys.Schedule

/**
 * Hour totals per personelId, held as plain Ints with no range checks.
 */
data class OzetModel(
    val personelId: Int,
    val calismasiGereken: Int,
    val raporIzinSaatleri: Int,
    val calisilan: Int,
    val mesaiFarki: Int // Bakiye (Artı veya Eksi)
)
