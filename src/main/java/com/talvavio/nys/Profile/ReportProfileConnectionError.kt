/*
 * Calls onResult with false and a fixed message for a profile connection failure.
 */
package com.talvavio.nys.Profile

suspend fun reportProfileConnectionError(onResult: (success: Boolean, message: String) -> Unit) {
    onResult(false, "Bağlantı hatası.")
}
