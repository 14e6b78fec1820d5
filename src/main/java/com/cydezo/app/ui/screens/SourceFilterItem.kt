/*
 * Data holder pairing a source filter's id and name with a count.
 */
package com.cydezo.app.ui.screens

data class SourceFilterItem(val id: String, val name: String, val count: Int)
