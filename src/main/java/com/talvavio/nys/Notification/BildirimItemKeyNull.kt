package com.talvavio.nys.Notification

object BildirimItemKeyNull : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
