package com.talvavio.nys.Auth

/**
 * Riza metni yuklenemedi sonucunu isler.
 * Spinner gizlenir, hata mesaji gosterilir.
 *
 */
internal class RizaMetniFailure(
    private val onLoading: (Boolean) -> Unit,
    private val onError: (String) -> Unit
) {

    /**
     * Loading stops first, so the spinner is gone when the error shows.
     */
    fun execute() {
        onLoading(false)
        onError("Rıza metni alınamadı. Lütfen tekrar deneyin.")
    }
}
