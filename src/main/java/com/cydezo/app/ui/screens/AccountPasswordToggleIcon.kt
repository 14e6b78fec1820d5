/*
 * Draws the password visibility icon from the same flag that the toggle callback flips, so the
 * icon follows each toggle.
 */
package com.cydezo.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.cydezo.app.ui.theme.FarolTextMuted

@Composable
fun AccountPasswordToggleIcon(passwordVisible: MutableState<Boolean>) {
    // Reading passwordVisible.value here makes this composable recompose when the flag changes;
    // true shows Visibility, false shows VisibilityOff.
    Icon(
        if (passwordVisible.value) Icons.Default.Visibility else Icons.Default.VisibilityOff,
        contentDescription = "Alternar visibilidade",
        tint = FarolTextMuted,
    )
}
