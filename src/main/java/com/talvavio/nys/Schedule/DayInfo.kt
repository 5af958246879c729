/*
 * Immutable display data for one calendar day; tatilAdi may be null.
 */
package com.talvavio.nys.Schedule

data class DayInfo(
    val dayName: String,
    val dayNum: Int,
    val fullDateStr: String,
    val isWeekend: Boolean,
    val isResmiTatil: Boolean,
    val tatilAdi: String?
)
