package com.ixnolor.ixnolor_v2.feature.home.screen

// Content type used for list items that declare none.
internal object JobItemsNullContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
