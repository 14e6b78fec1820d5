/*
 * A single shared no-argument callback whose invocation has no effect.
 */
package com.cydezo.app.ui.screens

object ProfileScreenEmptyAction : () -> Unit {
    override operator fun invoke() {}
}
