/*
 * Returns null for any theater item, so all theater items share one content type.
 */
package com.cydezo.app.ui.screens

object DefaultTheaterContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
