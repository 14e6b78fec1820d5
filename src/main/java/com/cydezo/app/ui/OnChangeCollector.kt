/*
 * Adapts a plain (T) -> Unit callback into a FlowCollector so a flow can be collected straight
 * into it.
 */
package com.cydezo.app.ui

import kotlinx.coroutines.flow.FlowCollector

/** Repassa cada valor emitido ao bloco. */
class OnChangeCollector<T>(private val block: (T) -> Unit) : FlowCollector<T> {
    /**
     * Every value is forwarded, repeats included; there is no distinct check here.
     */
    override suspend fun emit(value: T) {
        block(value)
    }
}
