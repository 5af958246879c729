/*
 * Calls onResult with false and a fixed message for a failed profile update.
 */
package com.talvavio.nys.Profile

suspend fun reportProfileUpdateError(onResult: (success: Boolean, message: String) -> Unit) {
    onResult(false, "Güncelleme sırasında bir hata oluştu.")
}
