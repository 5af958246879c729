package com.talvavio.nys.Auth

/**
 * Dogrulama ve kayit sonucunu isler.
 * Basariliysa mesaj onSuccess'e, aksi halde onError'a iletilir.
 *
 */
internal class VerifyAndRegisterResult(
    private val onLoading: (Boolean) -> Unit,
    private val status: String?,
    private val onSuccess: (String) -> Unit,
    private val message: String?,
    private val onError: (String) -> Unit
) {

    fun execute() {
        onLoading(false)
        // Only the exact "success" succeeds; message is used on both branches, so it must not be
        // null.
        if (status == "success") {
            onSuccess(message!!)
        } else {
            onError(message!!)
        }
    }
}
