/*
 * Picks the icon for the bottom bar's Perfil item from three states passed in by the bar. It draws
 * a signed-in user's photo, a letter badge when that user has no photo, or the generic Person icon
 * when no user is signed in. All three states are read inside invoke, so a login, a user change or
 * a tab switch recomposes the icon with no extra wiring.
 */
package com.cydezo.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.cydezo.app.data.model.FarolUser
import com.cydezo.app.ui.AppTab
import com.cydezo.app.ui.theme.FarolAccent
import com.cydezo.app.ui.theme.FarolTextMuted

/**
 * Holds State objects rather than plain values so each read happens when the icon composes; a new
 * instance is made every time, and it keeps nothing of its own.
 */
internal class ProfileAvatar(private val isLoggedInState: State<Boolean>, private val currentUserState: State<FarolUser?>, private val currentTabState: State<AppTab>) {
    // Signed in: photo, or the first letter of the name/e-mail; otherwise a generic person icon.
    @Composable
    operator fun invoke() {
        // Both checks are needed, since a logged-in flag with no user falls back to the generic
        // icon. Every read below happens in the same composition snapshot, so the non-null check
        // still holds for the !! reads.
        if (isLoggedInState.value && currentUserState.value != null) {
            // A null name falls back to the e-mail, so "farol" gives "F". An empty name or e-mail
            // gives an empty badge.
            val text = (currentUserState.value!!.displayName ?: currentUserState.value!!.email).take(1).uppercase()
            // A blank URL counts as no photo and shows the letter badge instead.
            if (!currentUserState.value!!.photoUrl.isNullOrBlank()) {
                // With no placeholder or error painter given, the 22 dp circle stays empty while
                // Coil loads the photo, and also if the load fails.
                AsyncImage(
                    model = currentUserState.value!!.photoUrl,
                    contentDescription = "Perfil",
                    modifier = Modifier.size(22.dp).clip(CircleShape),
                )
            } else {
                // The badge tracks selection on its own, because the item's colors only set the
                // content color, not this background.
                Box(
                    modifier = Modifier.size(22.dp).clip(CircleShape).background(if (currentTabState.value == AppTab.PERFIL) FarolAccent else FarolTextMuted),
                    contentAlignment = Alignment.Center,
                ) {
                    // The letter is white on both badge colors, and 11 sp bold keeps one uppercase
                    // character inside the 22 dp circle.
                    Text(
                        text = text,
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        } else {
            // This icon takes the item's content color, so it turns FarolAccent when Perfil is
            // selected.
            Icon(
                imageVector = Icons.Default.Person,
                contentDescription = "Perfil",
                modifier = Modifier.size(20.dp),
            )
        }
    }
}
