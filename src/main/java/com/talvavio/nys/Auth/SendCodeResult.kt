package com.talvavio.nys.Auth

/**
 * Kod gonderme sonucunu isler; basariliysa onSuccess, aksi halde hata mesajiyla onError cagrilir.
 *
 */
internal class SendCodeResult(
    private val onLoading: (Boolean) -> Unit,
    private val status: String?,
    private val onSuccess: () -> Unit,
    private val onError: (String) -> Unit,
    private val message: String?
) {

    fun execute() {
        onLoading(false)
        // Only the exact "success" counts; a null or any other status is an error.
        if (status == "success") {
            onSuccess()
        } else {
            // message must be non-null on failure.
            onError(message!!)
        }
    }
}
