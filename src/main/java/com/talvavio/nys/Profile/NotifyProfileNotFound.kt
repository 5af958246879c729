/*
 * Passes null to the callback, just as the load-failure path does.
 */
package com.talvavio.nys.Profile

fun notifyProfileNotFound(onResult: (PersonelModel?) -> Unit) {
    onResult(null)
}
