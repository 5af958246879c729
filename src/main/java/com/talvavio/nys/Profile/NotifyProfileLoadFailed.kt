/*
 * Reports a failed profile load by passing null to the callback.
 */
package com.talvavio.nys.Profile

fun notifyProfileLoadFailed(onResult: (PersonelModel?) -> Unit) {
    onResult(null)
}
