package com.talvavio.nys.Auth

/**
 * Runs when the fetch operation for the consent text begins.
 * Its sole responsibility is to update the UI to show a loading indicator.
 */
suspend fun registerViewRizaLoading(
    onLoading: (Boolean) -> Unit
) {
    // Only turns loading on; the success and error handlers turn it off.
    onLoading(true)
}
