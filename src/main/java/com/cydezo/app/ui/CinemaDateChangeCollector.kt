/*
 * Collects the cinema date flow and logs a filter event only for a real change between two known
 * dates.
 */
package com.cydezo.app.ui

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/** Registra a mudança de data do cinema, ignorando o primeiro valor e valores repetidos. */
class CinemaDateChangeCollector(private val prev: Ref.ObjectRef<String?>) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // The first value only seeds prev; nulls and repeats log nothing.
        if (prev.element != null && value != null && value != prev.element) {
            // Starting from a null prev, the values d1, d1, d2, null, d3 log only d2.
            MainViewModel.logFilter(filterType = "cinema_date", value = value, tab = "cinema")
        }
        // Set even when the value is null, so the value after a null is not logged.
        prev.element = value
    }
}
