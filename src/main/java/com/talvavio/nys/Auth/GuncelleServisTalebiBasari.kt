/*
 * Passes the message to the success callback, and it must not be null.
 */
package com.talvavio.nys.Auth

internal fun guncelleServisTalebiBasari(onSuccess: (String) -> Unit, message: String?) {
    onSuccess(message!!)
}
