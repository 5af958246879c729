/*
 * Calls onResult with false and the caller's message; a null msg throws NullPointerException
 * before the callback runs.
 */
package com.talvavio.nys.Profile

suspend fun reportPasswordChangeError(onResult: (success: Boolean, message: String) -> Unit, msg: String?) {
    onResult(false, msg!!)
}
