/*
 * Holds a display label paired with a preset key for one quick-date strip entry.
 */
package com.cydezo.app.ui.screens

data class QuickDateStripItem(val label: String, val presetKey: String)
