/*
 * Calls onResult with true and a fixed message after a password change.
 */
package com.talvavio.nys.Profile

suspend fun reportPasswordChanged(onResult: (success: Boolean, message: String) -> Unit) {
    onResult(true, "Şifreniz başarıyla değiştirildi.")
}
