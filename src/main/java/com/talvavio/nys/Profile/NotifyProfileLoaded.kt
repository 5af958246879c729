/*
 * Hands the loaded model straight to the callback without changing it.
 */
package com.talvavio.nys.Profile

/**
 * Handle success logic.
 */
fun notifyProfileLoaded(
    onResult: (PersonelModel) -> Unit,
    model: PersonelModel
) {
    onResult(model)
}
