/*
 * Supplies a success-flag and optional-message callback whose invoke returns without using either
 * argument.
 */
package com.cydezo.app.ui

internal object DeleteAccountCallback : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, msg: String?) {}
}
