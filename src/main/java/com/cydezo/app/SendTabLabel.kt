/*
 * Draws the small bold "Enviar" tab label, in the accent color while ADD_EVENT is selected and in
 * the secondary text color otherwise.
 */
package com.cydezo.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.cydezo.app.ui.AppTab
import com.cydezo.app.ui.theme.FarolAccent
import com.cydezo.app.ui.theme.FarolTextSecondary

@Composable
internal fun SendTabLabel(currentTab: State<AppTab>) {
    Text(
        text = "Enviar",
        color = if (currentTab.value == AppTab.ADD_EVENT) FarolAccent else FarolTextSecondary,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
    )
}
