/*
 * Adapts a per-item key function to an index lookup over items.
 */
package com.cydezo.app.ui.screens

class ItemKeyLookup(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
