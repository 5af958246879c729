package com.talvavio.nys.Auth

private fun guncelleServisTalebiBasari(onSuccess: (String) -> Unit, message: String?) {
    // message must be non-null here, since !! throws NullPointerException on null.
    onSuccess(message!!)
}
