/*
 * A content-type function that ignores its item and always returns null.
 */
package com.talvavio.nys.Talep

object NullContentType : Function1<Any?, Any?> {
override fun invoke(item: Any?): Any? {
    return null
}
}
