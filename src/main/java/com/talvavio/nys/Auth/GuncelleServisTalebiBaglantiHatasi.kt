package com.talvavio.nys.Auth

/**
 * Passes the same fixed connection-failure message to onError on every call.
 */
private fun guncelleServisTalebiBaglantiHatasi(onError: (String) -> Unit) {
    onError("Sunucuya bağlanılamadı.")
}
