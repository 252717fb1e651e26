/*
 * Item-key function that returns null for every item, whatever it is.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

internal object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
