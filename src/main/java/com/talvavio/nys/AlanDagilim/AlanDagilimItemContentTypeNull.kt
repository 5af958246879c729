/*
 * Content-type function that ignores its argument and returns null for every item.
 */
package com.talvavio.nys.AlanDagilim

internal object AlanDagilimItemContentTypeNull : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? {
        return null
    }
}
