package com.talvavio.nys.Auth

/**
 * Runs when the consent text has been successfully fetched.
 * Its responsibility is to update the UI with the new content and hide the loading indicator.
 */
suspend fun registerViewRizaSuccess(
    onLoading: (Boolean) -> Unit,
    onSuccess: (Int, String, String, String) -> Unit,
    id: Int,
    baslik: String?,
    icerik: String?,
    versiyon: String?
) {
    // Loading is turned off first, and baslik, icerik and versiyon must all be non-null.
    onLoading(false)
    onSuccess(id, baslik!!, icerik!!, versiyon!!)
}
