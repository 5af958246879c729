package com.talvavio.nys.Schedule

import java.text.DateFormatSymbols
import java.util.Locale

// Turkish name of a month numbered 1-12 ("Ocak" ... "Aralık").
fun getMonthName(ay: Int): String =
    DateFormatSymbols.getInstance(Locale("tr", "TR")).months[ay - 1]
