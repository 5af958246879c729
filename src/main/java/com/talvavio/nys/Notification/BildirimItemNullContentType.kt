/*
 * A singleton function object that ignores its argument and returns null for any input.
 */
package com.talvavio.nys.Notification

object BildirimItemNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
