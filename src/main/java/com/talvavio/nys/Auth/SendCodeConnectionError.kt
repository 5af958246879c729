package com.talvavio.nys.Auth

/**
 * Kod gonderme istegi sirasinda baglanti hatasi olustugunda
 * kullaniciya ag baglantisini kontrol etmesini soyler.
 *
 */
internal class SendCodeConnectionError(
    private val onLoading: (Boolean) -> Unit,
    private val onError: (String) -> Unit
) {

    /**
     * Loading is cleared first; the text is fixed, independent of any server response.
     */
    fun execute() {
        onLoading(false)
        onError("Bağlantı Hatası: Sunucuya erişilemiyor. Lütfen ağ bağlantınızı kontrol edin.")
    }
}
