/*
 * Builds a lazy-list item lambda that renders DateGroupStickyHeader for the given date string.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun dateStickyHeader(dateStr: String): @Composable LazyItemScope.() -> Unit = {
    DateGroupStickyHeader(dateStr)
}
