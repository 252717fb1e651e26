/*
 * Turns a list index into the key of the item there.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

internal class ItemKeyLookup<T, K>(
    private val key: (T) -> K,
    private val items: List<T>,
) : (Int) -> K {
    override fun invoke(index: Int): K = key(items[index])
}
