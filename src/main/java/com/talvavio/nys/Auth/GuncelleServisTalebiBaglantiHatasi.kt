/*
 * Reports a fixed Turkish connection-failure message through the given error callback.
 */
package com.talvavio.nys.Auth

internal fun guncelleServisTalebiBaglantiHatasi(onError: (String) -> Unit) {
    onError("Sunucuya bağlanılamadı.")
}
