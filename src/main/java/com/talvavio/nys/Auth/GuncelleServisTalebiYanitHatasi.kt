/*
 * Reports a fixed Turkish message for an unprocessable server response through the error callback.
 */
package com.talvavio.nys.Auth

internal fun guncelleServisTalebiYanitHatasi(onError: (String) -> Unit) {
    onError("Sunucu yanıtı işlenemedi.")
}
