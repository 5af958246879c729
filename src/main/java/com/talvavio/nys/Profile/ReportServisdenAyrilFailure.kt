/*
 * Calls onResult with only false; unlike the others, this callback takes no message.
 */
package com.talvavio.nys.Profile

suspend fun reportServisdenAyrilFailure(onResult: (success: Boolean) -> Unit) {
    onResult(false)
}
