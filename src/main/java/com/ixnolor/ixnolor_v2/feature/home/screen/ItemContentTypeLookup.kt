package com.ixnolor.ixnolor_v2.feature.home.screen

/**
 * Adapts a per-item content-type function to the index-based form. The index must be within items.
 */
private class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
