/*
 * Calls onResult with false and a fixed message for a password connection failure.
 */
package com.talvavio.nys.Profile

suspend fun reportPasswordConnectionError(onResult: (success: Boolean, message: String) -> Unit) {
    onResult(false, "Bağlantı hatası oluştu.")
}
