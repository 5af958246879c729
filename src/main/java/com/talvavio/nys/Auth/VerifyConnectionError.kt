package com.talvavio.nys.Auth

/**
 * Dogrulama istegi sirasinda baglanti hatasi olustugunda
 * kayit isleminin tamamlanamadigini bildirir.
 *
 */
internal class VerifyConnectionError(
    private val onLoading: (Boolean) -> Unit,
    private val onError: (String) -> Unit
) {

    /**
     * Clears loading before reporting, so the spinner is hidden when the error appears.
     */
    fun execute() {
        onLoading(false)
        onError("Bağlantı Hatası: Kayıt işlemi tamamlanamadı. Lütfen tekrar deneyin.")
    }
}
