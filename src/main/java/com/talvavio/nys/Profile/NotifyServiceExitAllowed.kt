package com.talvavio.nys.Profile

/**
 * Handle success logic.
 */
fun notifyServiceExitAllowed(onResult: (Boolean) -> Unit) {
    // The allowed outcome is reported as true; the denied one as false.
    onResult(true)
}
