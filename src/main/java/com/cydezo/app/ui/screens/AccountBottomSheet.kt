/*
 * Shows the same account profile content in two hosts: a modal bottom sheet on the surface color,
 * and a full-size, top-start column on the background color. Both pass the shared view model to
 * AccountProfileContent. Only the sheet connects that content's navigate-away callback to an
 * action.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.cydezo.app.ui.MainViewModel
import com.cydezo.app.ui.theme.FarolBg
import com.cydezo.app.ui.theme.FarolSurface

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountBottomSheet(viewModel: MainViewModel, onDismiss: () -> Unit) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = FarolSurface,
        dragHandle = { BottomSheetDefaults.DragHandle() }
    ) {
        // onDismiss serves as the content's navigate-away callback and is the same callback the
        // sheet calls on a dismiss request.
        AccountProfileContent(viewModel, onDismiss)
    }
}

@Composable
fun ProfileScreen(viewModel: MainViewModel, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxSize().background(FarolBg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The empty lambda makes navigate-away requests from the content do nothing on this
        // screen.
        AccountProfileContent(viewModel, onNavigateAway = { })
    }
}
