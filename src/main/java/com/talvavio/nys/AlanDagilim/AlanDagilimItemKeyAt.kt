/*
 * Maps an index to the key function's non-null result for items[index], failing outside items.
 */
package com.talvavio.nys.AlanDagilim

internal class AlanDagilimItemKeyAt(private val key: Function1<Any?, Any>, private val items: List<Any?>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
