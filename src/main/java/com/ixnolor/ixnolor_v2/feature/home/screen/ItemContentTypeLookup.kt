/*
 * Turns a list index into the content type of the item there.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

internal class ItemContentTypeLookup<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
