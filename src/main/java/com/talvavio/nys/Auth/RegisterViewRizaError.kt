package com.talvavio.nys.Auth

/**
 * Runs when the fetch operation for the consent text fails.
 * Its responsibility is to update the UI to show an error message and hide the loading indicator.
 */
suspend fun registerViewRizaError(
    onLoading: (Boolean) -> Unit,
    onError: (String) -> Unit,
    message: String?
) {
    // Loading is turned off first, and message must not be null here.
    onLoading(false)
    onError(message!!)
}
