/*
 * Turns a list index into the key computed from that index's item.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

internal class JobItemsKeyAdapter(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
