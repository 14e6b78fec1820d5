/*
 * Keeps one prebuilt composable lambda that draws the filled Close material icon at 20 dp in the
 * muted theme text color.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.cydezo.app.ui.theme.FarolTextMuted

// Close icon of the add-event screen
internal object AddEventCloseIcon {
    /**
     * The contentDescription gives screen readers a spoken label, and the lambda is built once
     * with the object and then reused.
     */
    val content: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Fechar",
            modifier = Modifier.size(20.dp),
            tint = FarolTextMuted
        )
    }
}
