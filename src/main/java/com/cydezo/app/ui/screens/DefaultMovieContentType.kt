/*
 * Returns null for any movie item, giving all items one content type.
 */
package com.cydezo.app.ui.screens

object DefaultMovieContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
