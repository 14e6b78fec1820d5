package com.cydezo.app.ui.screens

import com.cydezo.app.data.model.EventSource

/**
 * The name of the source with this id, looked up in a map keyed by trimmed, lowercased ids; the id
 * itself when the source is unknown.
 */
fun getSourceDisplayName(id: String, sourceNamesMap: Map<String, EventSource>): String =
    sourceNamesMap[id.trim().lowercase()]?.name ?: id
