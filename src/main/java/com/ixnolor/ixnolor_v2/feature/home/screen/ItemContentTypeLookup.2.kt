package com.ixnolor.ixnolor_v2.feature.home.screen

private class ItemContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<JobPreview>
) : (Int) -> Any? {
    /**
     * Returns the content type of the item at this index, which must be within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
