/*
 * A function object that returns null for any item, whatever its value.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

internal object NullContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
