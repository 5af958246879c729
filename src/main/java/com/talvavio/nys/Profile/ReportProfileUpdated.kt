/*
 * Calls onResult with true and a fixed message after a profile update.
 */
package com.talvavio.nys.Profile

suspend fun reportProfileUpdated(onResult: (success: Boolean, message: String) -> Unit) {
    onResult(true, "Profil bilgileriniz başarıyla güncellendi.")
}
