/*
 * Adapts a per-item content-type function into an index-based lookup over a fixed list.
 */
package com.talvavio.nys.Team

internal class ItemContentTypeLambda<T : Any>(
    private val contentType: (item: T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
