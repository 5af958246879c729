/*
 * Adapts a per-item key function into an index-based lookup over a list.
 */
package com.talvavio.nys.Team

internal class ItemKeyLambda<T : Any>(
    private val key: (item: T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
