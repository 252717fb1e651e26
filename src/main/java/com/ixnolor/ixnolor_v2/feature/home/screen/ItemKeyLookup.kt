package com.ixnolor.ixnolor_v2.feature.home.screen

/**
 * Adapts a per-item key function to the index-based form. The index must be within items.
 */
private class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
