package com.talvavio.nys.Auth

/**
 * Personel durum kodunun kullaniciya gosterilen aciklamasi.
 * 1 aktif (ana ekran acilir), 0 servis talebi onay bekliyor, 2 herhangi bir servise bagli degil.
 */
fun durumAciklamasi(durum: Int): String = when (durum) {
    0 -> "Servis talebiniz onay bekliyor"
    1 -> "Aktif"
    2 -> "Herhangi bir servise bağlı değilsiniz"
    else -> "Bilinmeyen durum ($durum)"
}
