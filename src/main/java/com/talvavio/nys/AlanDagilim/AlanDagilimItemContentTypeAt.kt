/*
 * Maps an index to contentType of items[index]; an index outside items throws
 * IndexOutOfBoundsException.
 */
package com.talvavio.nys.AlanDagilim

internal class AlanDagilimItemContentTypeAt(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
