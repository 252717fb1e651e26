package com.ixnolor.ixnolor_v2.feature.home.screen

private class ItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<JobPreview>
) : (Int) -> Any {
    /**
     * Returns the key of the item at this index, which must be within items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
