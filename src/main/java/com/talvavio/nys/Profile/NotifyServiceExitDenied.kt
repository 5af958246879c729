package com.talvavio.nys.Profile

/**
 * Handle error logic.
 */
fun notifyServiceExitDenied(onResult: (Boolean) -> Unit) {
    // False is the only signal; no reason or message is passed.
    onResult(false)
}
