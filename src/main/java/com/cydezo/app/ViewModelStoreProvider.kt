/*
 * Hands out the activity's ViewModelStore on each call, so callers reach the store through a
 * function value.
 */
package com.cydezo.app

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
