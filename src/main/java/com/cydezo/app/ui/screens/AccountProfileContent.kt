/*
 * Renders the account sheet in one of two states picked by the view model's login flags: a profile
 * view for a signed-in user, or a signup and signin form. Shared values are MainViewModel
 * StateFlows collected as Compose state. Typed text, password visibility and the delete dialog
 * flag stay local in remember. User actions go to view model methods, except Google sign-in, which
 * runs an activity-result round trip here and passes only the ID token on. Tab-switching actions
 * call onNavigateAway afterwards. The logo header and legal footer appear in both states.
 */
package com.cydezo.app.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.cydezo.app.R
import com.cydezo.app.ui.AppTab
import com.cydezo.app.ui.MainViewModel
import com.cydezo.app.ui.theme.*
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException

/**
 * Besides reading state, this composable writes viewModel.authError, authTab and feedMode directly
 * through .value, so those three must stay mutable flows in the view model; every other change
 * goes through a view model method. It never leaves the screen on its own and only calls
 * onNavigateAway after switching the main tab.
 */
@Composable
fun AccountProfileContent(
    viewModel: MainViewModel,
    onNavigateAway: () -> Unit
) {
    // The context is captured here because the click lambdas below run outside composition and
    // cannot read LocalContext.
    val context = LocalContext.current
    // Each collectAsState makes this composable recompose when the matching view model value
    // changes.
    val isLoggedIn by viewModel.isLoggedIn.collectAsState()
    val currentUser by viewModel.currentUser.collectAsState()
    // authTab is the string that picks the signup or signin form, its texts and which method the
    // main button calls.
    val authTab by viewModel.authTab.collectAsState()
    // While isAuthLoading is true, the e-mail form's main button is disabled and shows a spinner.
    // The Google button has no enabled flag, so loading does not affect it.
    val isAuthLoading by viewModel.isAuthLoading.collectAsState()
    val authError by viewModel.authError.collectAsState()
    // authError and authSuccessMsg are each shown only when non-blank and are checked separately,
    // so an error line and a success line can appear together.
    val authSuccessMsg by viewModel.authSuccessMsg.collectAsState()
    
    val savedEventIds by viewModel.savedEventIds.collectAsState()
    // The id sets are only tested for emptiness here and their contents are never shown; the
    // visible numbers always come from savedCount and hiddenCount.
    val hiddenEventIds by viewModel.hiddenEventIds.collectAsState()
    val savedCount by viewModel.savedCount.collectAsState()
    val hiddenCount by viewModel.hiddenCount.collectAsState()
    // isSyncing only drives the sync button, and syncSuccessMsg only the banner above it. The
    // banner therefore stays up for as long as the message is non-null, even during a new sync.
    val isSyncing by viewModel.isSyncing.collectAsState()
    val syncSuccessMsg by viewModel.syncSuccessMsg.collectAsState()
    // favoriteCategories is searched with contains for every chip on each recomposition, so a
    // chip's selected look follows whatever set the view model last emitted.
    val favoriteCategories by viewModel.favoriteCategories.collectAsState()

    // These fields live in remember, so they survive recomposition and switching between the
    // signup and signin tabs. They reset when this composable leaves composition.
    var nameInput by remember { mutableStateOf("") }
    var emailInput by remember { mutableStateOf("") }
    // E-mail and password are passed to signIn, createAccount and sendPasswordReset exactly as
    // typed, with no trimming here.
    var passwordInput by remember { mutableStateOf("") }
    // showPassword only swaps the visual transformation below; the stored text is the same either
    // way.
    var showPassword by remember { mutableStateOf(false) }
    // The state object is kept alongside the delegated var because AccountDeleteConfirmAction
    // needs the MutableState itself, while the dialog's own buttons use the var; both refer to one
    // flag.
    val showDeleteConfirmState = remember { mutableStateOf(false) }
    var showDeleteConfirm by showDeleteConfirmState

    // The launcher is registered at the top of the composable, outside the login branch, so it
    // exists in every state and survives until the result returns. Google results come back here,
    // and only an ID token moves on to the view model.
    val googleSignInLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val intent = result.data
        // The activity's result code is never checked, so a cancelled or empty result also goes
        // through getResult, and whatever that throws decides the message shown.
        val task = GoogleSignIn.getSignedInAccountFromIntent(intent)
        try {
            // getResult rethrows a failed sign-in as ApiException, which the status-code branch
            // below handles. Any other exception falls to the generic catch at the end.
            val account = task.getResult(ApiException::class.java)
            // The account, or its ID token, can be null. That case sets an error message rather
            // than calling signInWithGoogle.
            val idToken = account?.idToken
            if (idToken != null) {
                // Only the token string reaches the view model; the rest of the Google account
                // object is dropped here.
                viewModel.signInWithGoogle(idToken)
            } else {
                viewModel.authError.value = "Não foi possível obter o token de login do Google."
            }
        } catch (e: ApiException) {
            // Only codes 12500 and 10 get fixed texts. Every other code is shown with its number
            // and the exception message.
            when (e.statusCode) {
                // These two codes have empty branches, so authError keeps its previous value and
                // the flow ends without a new message.
                12501 -> {}
                12502 -> {}
                // The fixed texts for 12500 and 10 replace any earlier authError, and the code-10
                // text tells the user to sign up by e-mail instead.
                12500 -> viewModel.authError.value = "Falha no Google Play Services (Código 12500). Tente novamente ou use E-mail."
                10 -> viewModel.authError.value = "Aviso (Código 10): Certificado SHA-1 precisa estar configurado no Firebase Console. Utilize a opção de cadastro por E-mail abaixo para entrar imediatamente."
                else -> viewModel.authError.value = "Erro no login com Google (${e.statusCode}): ${e.message}"
            }
        } catch (e: Exception) {
            // Reached for any other exception from the result handling; if it has no localized
            // message, the template prints null after the prefix.
            viewModel.authError.value = "Erro no login: ${e.localizedMessage}"
        }
    }

    // The column scrolls because the signup form, the admin buttons or the footer can exceed the
    // sheet height.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 18.dp)
    ) {
        // Logo banner at the top
        Box(
            modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            // Capping the width at 220dp with a fixed 72dp height and ContentScale.Fit keeps the
            // logo's aspect ratio on wide screens.
            Image(
                painter = painterResource(id = R.drawable.logo_full),
                contentDescription = "Farol da Cidade — Agenda Cultural",
                modifier = Modifier
                    .widthIn(max = 220.dp)
                    .height(72.dp),
                contentScale = ContentScale.Fit
            )
        }
        
        // The divider and spacer are drawn before the branch, so both the profile and the form
        // start at the same offset under the logo.
        HorizontalDivider(color = FarolLine)
        Spacer(Modifier.height(16.dp))

        // Both flags must hold. If isLoggedIn is true while currentUser is still null, the sign-in
        // form is shown instead of the profile.
        if (isLoggedIn && currentUser != null) {
            // Logged in mode
            val user = currentUser!!
            val initial = (user.displayName ?: user.email).take(1).uppercase()

            // The row lays out avatar, a 16 dp spacer and the text column from left to right,
            // centred vertically on the avatar's 56 dp.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null or blank photo URL falls back to the coloured circle with the initial.
                if (!user.photoUrl.isNullOrBlank()) {
                    // The photo is clipped to a 56 dp circle, and its content description is the
                    // display name, which is absent when displayName is null.
                    AsyncImage(
                        model = user.photoUrl,
                        contentDescription = user.displayName,
                        modifier = Modifier.size(56.dp).clip(CircleShape)
                    )
                } else {
                    // The fallback circle fills with the accent and draws the initial in FarolBg,
                    // unlike the bottom-bar badge, which uses white text.
                    Box(
                        modifier = Modifier
                            .size(56.dp)
                            .clip(CircleShape)
                            .background(FarolAccent),
                        contentAlignment = Alignment.Center
                    ) {
                        // The initial is drawn at 24 sp bold, sized for one character in the 56 dp
                        // circle.
                        Text(
                            text = initial,
                            color = FarolBg,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }

                Spacer(Modifier.width(16.dp))
                // A weight of 1f lets the name and email column take the width left after the 56dp
                // avatar and spacer.
                Column(modifier = Modifier.weight(1f)) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A missing display name shows "Usuário Farol" here, while the initial
                        // above falls back to the e-mail, so the two can start with different
                        // letters.
                        Text(
                            text = user.displayName ?: "Usuário Farol",
                            color = FarolTextPrimary,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // The badge sits in the same row as the name, with 6dp spacing between
                        // them.
                        if (user.hasAdminAccess) {
                            // hasAdminAccess on the user decides both this badge and the admin
                            // buttons further down. The badge's 0.2 alpha accent fill keeps it
                            // lighter than its text.
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(FarolAccent.copy(alpha = 0.2f))
                                    .padding(horizontal = 6.dp, vertical = 2.dp)
                            ) {
                                Text(
                                    text = "ADMIN",
                                    color = FarolAccent,
                                    fontSize = 9.5.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                    // The e-mail is always printed, since the user model gives it as a non-null
                    // string.
                    Text(user.email, color = FarolTextMuted, fontSize = 13.sp)
                    Spacer(Modifier.height(2.dp))
                    // This line is fixed text shown to every logged-in user. It does not depend on
                    // isSyncing or syncSuccessMsg.
                    Text("✓ Conta Sincronizada", color = FarolSuccess, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                }
            }

            Spacer(Modifier.height(20.dp))
            HorizontalDivider(color = FarolLine)
            Spacer(Modifier.height(16.dp))

            // Favorite categories
            Text("⭐ Categorias Favoritas (Feed Para Você)", color = FarolTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // These two lines head the chip grid. The chips below save nothing themselves and only
            // call the view model.
            Text("Selecione o que você mais gosta de ver na sua agenda:", color = FarolTextSecondary, fontSize = 12.sp)
            Spacer(Modifier.height(10.dp))
            // These names are compared as exact strings against favoriteCategories and passed to
            // getCategoryColor. Any spelling change here must match the stored values, or chips
            // will stop showing as selected.
            val categories = listOf("Música", "Teatro & Dança", "Festas e Baladas", "Exposições", "Cinema", "Literatura", "Passeios", "Gastronomia", "Esporte e Bem-estar")
            // Nine names split into pairs give four rows of two and a last row of one.
            categories.chunked(2).forEach { rowCategories ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each chip takes weight 1f in its row, so two chips split the row evenly
                    // around the 8 dp gap.
                    rowCategories.forEach { cat ->
                        val isFav = favoriteCategories.contains(cat)
                        // When a chip is selected, the colour from getCategoryColor serves as a
                        // 0.2 alpha fill, a 1 dp border and the text colour. Unselected chips use
                        // the neutral surface, line and text colours instead.
                        val clr = getCategoryColor(cat)
                        // A tap calls toggleFavoriteCategory with the chip's name and changes
                        // nothing locally; the chip turns on or off only once favoriteCategories
                        // emits the new set.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(8.dp))
                                .background(if (isFav) clr.copy(alpha = 0.2f) else FarolSurfaceVariant)
                                .border(1.dp, if (isFav) clr else FarolLine, RoundedCornerShape(8.dp))
                                .clickable { viewModel.toggleFavoriteCategory(cat) }
                                .padding(horizontal = 10.dp, vertical = 8.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // Selected chips add a check mark and bold weight on top of the colour
                            // change, so the selected state does not rely on colour alone.
                            Text(
                                text = if (isFav) "✓ $cat" else cat,
                                color = if (isFav) clr else FarolTextSecondary,
                                fontSize = 11.5.sp,
                                fontWeight = if (isFav) FontWeight.Bold else FontWeight.Normal,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                    // On the single-item last row, this spacer takes the empty second half so the
                    // chip keeps half width instead of stretching across the row.
                    if (rowCategories.size == 1) Spacer(Modifier.weight(1f))
                }
            }
            Spacer(Modifier.height(20.dp))
            HorizontalDivider(color = FarolLine)
            Spacer(Modifier.height(16.dp))

            // Saved events count
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The left column stacks heading and count, and SpaceBetween pushes the link, when
                // present, to the right edge.
                Column {
                    Text("🔖 Minha Agenda", color = FarolTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    // savedCount is printed as a raw number inside fixed text and is not derived
                    // from savedEventIds.
                    Text("$savedCount eventos na Minha Agenda", color = FarolTextMuted, fontSize = 12.sp)
                }
                // The link shows if either the count or the ID set reports saved events, so it
                // appears even when only one of them is non-zero.
                if (savedCount > 0 || savedEventIds.isNotEmpty()) {
                    // feedMode is set before switching tabs so the Events tab opens already
                    // filtered to saved events. onNavigateAway runs last, after the view model
                    // state is in place.
                    TextButton(onClick = {
                        // Navigate to Events tab to view saved events
                        viewModel.feedMode.value = "saved"
                        viewModel.setTab(AppTab.EVENTOS)
                        onNavigateAway()
                    }) {
                        Text("Ver Minha Agenda →", color = FarolAccent, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            HorizontalDivider(color = FarolLine)
            Spacer(Modifier.height(16.dp))

            // Hidden events count
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Uses the same layout as the saved section: heading and status on the left, and
                // the restore button pushed right by SpaceBetween.
                Column {
                    Text("🙈 Eventos Ocultos", color = FarolTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    // "Nenhum evento oculto" appears only when both the count and the ID set are
                    // empty. Otherwise the count is shown as it stands.
                    Text(
                        if (hiddenCount == 0 && hiddenEventIds.isEmpty()) "Nenhum evento oculto" else "$hiddenCount eventos ocultos",
                        color = FarolTextMuted,
                        fontSize = 12.sp
                    )
                }
                // The restore button follows the same either-source rule as the saved-events link.
                if (hiddenCount > 0 || hiddenEventIds.isNotEmpty()) {
                    // clearHiddenEvents runs on the first tap with no confirmation, unlike account
                    // deletion below.
                    OutlinedButton(
                        onClick = { viewModel.clearHiddenEvents() },
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = FarolAccent),
                        border = ButtonDefaults.outlinedButtonBorder.copy(brush = SolidColor(FarolLine)),
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp)
                    ) {
                        Text("Restaurar ocultos", fontSize = 11.5.sp)
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            HorizontalDivider(color = FarolLine)
            Spacer(Modifier.height(16.dp))

            // Sync status banner
            if (syncSuccessMsg != null) {
                // The banner's tinted fill and border both come from FarolSuccess at different
                // alphas, 0.15 and 0.3, and the message gets a check prefix.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(FarolSuccess.copy(alpha = 0.15f))
                        .border(1.dp, FarolSuccess.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                ) {
                    Text("✓ $syncSuccessMsg", color = FarolSuccess, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
                // The 10 dp spacer is inside the if, so without a banner the sync button sits
                // right after the divider's 16 dp gap.
                Spacer(Modifier.height(10.dp))
            }

            // Disabling the button while isSyncing is true stops a second refresh from starting
            // during a running one. The label swaps to a spinner for the same period.
            OutlinedButton(
                onClick = { viewModel.refreshCloudProfile() },
                modifier = Modifier.fillMaxWidth().height(42.dp),
                enabled = !isSyncing,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.outlinedButtonColors(containerColor = FarolSurfaceVariant),
                border = ButtonDefaults.outlinedButtonBorder.copy(brush = SolidColor(FarolLine))
            ) {
                // Both branches place a 16 dp item, an 8 dp spacer and a label in the button's
                // row, so swapping them does not change the 42 dp button.
                if (isSyncing) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), color = FarolAccent, strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                    Text("Sincronizando...", color = FarolTextMuted, fontSize = 12.5.sp)
                } else {
                    // The idle icon and label set their colours explicitly rather than taking the
                    // button's default content colour.
                    Icon(imageVector = Icons.Default.Sync, contentDescription = null, modifier = Modifier.size(16.dp), tint = FarolAccent)
                    Spacer(Modifier.width(8.dp))
                    Text("Sincronizar com Nuvem / Desktop", color = FarolTextPrimary, fontSize = 12.5.sp)
                }
            }

            // Admin specific controls if user has access
            if (user.hasAdminAccess) {
                // Non-admins skip this block entirely, so the sign-out button follows the sync
                // button with only its own 20 dp gap.
                Spacer(Modifier.height(12.dp))
                // Switching to the feedback tab, then calling onNavigateAway, mirrors the order
                // used by the saved-events link.
                OutlinedButton(
                    onClick = {
                        viewModel.setTab(AppTab.FEEDBACK)
                        onNavigateAway()
                    },
                    modifier = Modifier.fillMaxWidth().height(42.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.outlinedButtonColors(containerColor = FarolAccent.copy(alpha = 0.12f), contentColor = FarolAccent),
                    border = ButtonDefaults.outlinedButtonBorder.copy(brush = SolidColor(FarolAccent.copy(alpha = 0.6f)))
                ) {
                    // This icon and label take their colour from the button's contentColor,
                    // FarolAccent, since neither sets one.
                    Icon(imageVector = Icons.Default.Dashboard, contentDescription = null, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(8.dp))
                    Text("Painel de Curadoria Desktop", fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                }

                Spacer(Modifier.height(8.dp))
                // This button hands the page to another app through ACTION_VIEW. startActivity
                // throws ActivityNotFoundException when no installed app handles the intent, and
                // the same holds for the footer links.
                OutlinedButton(
                    onClick = {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://agenda-app.example/novos-eventos.html"))
                        context.startActivity(intent)
                    },
                    modifier = Modifier.fillMaxWidth().height(42.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.outlinedButtonColors(containerColor = FarolSurfaceVariant, contentColor = FarolAccent),
                    border = ButtonDefaults.outlinedButtonBorder.copy(brush = SolidColor(FarolAccent.copy(alpha = 0.6f)))
                ) {
                    Icon(imageVector = Icons.Default.Add, contentDescription = null, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(8.dp))
                    Text("Publicar Novos Eventos Online", fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                }
            }

            // 20 dp separates the sign-out button from whatever precedes it, either the sync
            // button or the admin block.
            Spacer(Modifier.height(20.dp))
            // signOut is called on the first tap with no confirmation. Once isLoggedIn or
            // currentUser changes, this composable recomposes into the signup and signin form.
            OutlinedButton(
                onClick = { viewModel.signOut() },
                modifier = Modifier.fillMaxWidth().height(46.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = FarolError),
                border = ButtonDefaults.outlinedButtonBorder.copy(brush = SolidColor(FarolLine))
            ) {
                // The Logout icon and its label inherit FarolError from the button's contentColor.
                Icon(imageVector = Icons.Default.Logout, contentDescription = null, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(8.dp))
                Text("Desconectar Conta", fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
            }

            Spacer(Modifier.height(10.dp))
            // The tap only raises showDeleteConfirm; nothing reaches the view model until the
            // dialog's confirm button runs AccountDeleteConfirmAction.
            TextButton(
                onClick = { showDeleteConfirm = true },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Apagar Minha Conta e Dados", color = FarolError, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            }

            // The dialog is shown while showDeleteConfirm is true. Dismissing it by tapping
            // outside and pressing Cancel both reset the flag.
            if (showDeleteConfirm) {
                // AccountDeleteConfirmAction gets the view model plus the raw MutableState, so it
                // works on the same flag this if statement reads.
                AlertDialog(
                    onDismissRequest = { showDeleteConfirm = false },
                    confirmButton = {
                        Button(
                            onClick = AccountDeleteConfirmAction(viewModel, showDeleteConfirmState),
                            colors = ButtonDefaults.buttonColors(containerColor = FarolError)
                        ) {
                            // The confirm text is FarolTextPrimary on the FarolError fill set in
                            // the button colours.
                            Text("Excluir Permanentemente", fontSize = 12.sp, color = FarolTextPrimary)
                        }
                    },
                    dismissButton = {
                        TextButton(onClick = { showDeleteConfirm = false }) {
                            Text("Cancelar", color = FarolTextMuted, fontSize = 12.sp)
                        }
                    },
                    title = {
                        Text("Apagar conta?", color = FarolTextPrimary, fontWeight = FontWeight.Bold)
                    },
                    text = {
                        Text("Sua conta e seus dados salvos serão removidos. Esta ação não pode ser desfeita.", color = FarolTextSecondary, fontSize = 13.sp)
                    },
                    containerColor = FarolSurface
                )
            }

        } else {
            // Not Logged in mode
            // Tabs: Sign Up vs Sign In
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(FarolSurfaceVariant)
                    .padding(4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // authTab is a plain string holding "signup" or "signin". Most checks below test
                // for "signup" and treat any other value as sign-in, but a value outside both
                // would leave neither tab highlighted.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (authTab == "signup") FarolAccent else Color.Transparent)
                        .clickable { viewModel.authTab.value = "signup" }
                        .padding(vertical = 10.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The selected tab's text uses FarolBg on the accent fill, and the other tab
                    // uses the secondary text colour on the row's surface.
                    Text(
                        "Criar Conta",
                        color = if (authTab == "signup") FarolBg else FarolTextSecondary,
                        fontSize = 13.5.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                // The signin box mirrors the signup box: each writes its own value to authTab on
                // click, and weight 1f gives the two equal halves inside the 4 dp padding.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (authTab == "signin") FarolAccent else Color.Transparent)
                        .clickable { viewModel.authTab.value = "signin" }
                        .padding(vertical = 10.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        "Já tenho Conta",
                        color = if (authTab == "signin") FarolBg else FarolTextSecondary,
                        fontSize = 13.5.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            Spacer(Modifier.height(18.dp))
            Text(
                text = if (authTab == "signup") "Crie sua conta gratuita no Farol" else "Bem-vindo de volta!",
                color = FarolTextPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = if (authTab == "signup") "Sincronize sua Minha Agenda e preferências em todos os dispositivos." else "Acesse sua Minha Agenda e categorias favoritas.",
                color = FarolTextSecondary,
                fontSize = 12.5.sp
            )

            // The Google button comes before the e-mail form in both modes, with an 18 dp gap on
            // each side.
            Spacer(Modifier.height(18.dp))

            // Google Sign-in
            OutlinedButton(
                onClick = {
                    try {
                        // requestIdToken makes the returned account carry an ID token for the
                        // given web client id, which the launcher callback needs. requestEmail
                        // adds the e-mail to the requested data.
                        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                            .requestEmail()
                            .build()
                        // A new client is built from the current context and options on every tap;
                        // none is kept between taps.
                        val gsc = GoogleSignIn.getClient(context, gso)
                        // Signing the cached Google client out first makes the next launch show
                        // the account chooser again instead of reusing the last account. The
                        // launch sits in the completion listener, so it waits for the sign-out to
                        // finish, whether or not it succeeded.
                        gsc.signOut().addOnCompleteListener {
                            val signInIntent = gsc.signInIntent
                            // The chooser's result returns to googleSignInLauncher at the top,
                            // which turns it into a signInWithGoogle call or an authError message.
                            googleSignInLauncher.launch(signInIntent)
                        }
                    } catch (e: Exception) {
                        // Only failures thrown synchronously while building the client or
                        // requesting sign-out land here. The listener body runs later, after
                        // onClick has returned, so a failed launch there is not caught by this
                        // block.
                        viewModel.authError.value = "Erro ao iniciar Google Sign-In: ${e.message}"
                    }
                },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = FarolSurfaceVariant,
                    contentColor = FarolTextPrimary
                ),
                border = ButtonDefaults.outlinedButtonBorder.copy(brush = SolidColor(FarolLine))
            ) {
                // The Google mark is a local drawable, drawn at 20 dp with no tint, so it keeps
                // its own colours.
                Image(
                    painter = painterResource(id = R.drawable.ic_google),
                    contentDescription = "Google",
                    modifier = Modifier.size(20.dp)
                )
                Spacer(Modifier.width(12.dp))
                // Only the label depends on authTab, since both modes run the same Google flow and
                // the same signInWithGoogle call.
                Text(
                    text = if (authTab == "signup") "Cadastrar com o Google" else "Continuar com o Google",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(Modifier.height(18.dp))

            // Divider with text
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Both dividers take weight 1f, so the text sits centred between two lines of
                // equal length.
                HorizontalDivider(modifier = Modifier.weight(1f), thickness = 1.dp, color = FarolLine)
                Text("ou com e-mail", modifier = Modifier.padding(horizontal = 12.dp), color = FarolTextMuted, fontSize = 12.sp)
                HorizontalDivider(modifier = Modifier.weight(1f), thickness = 1.dp, color = FarolLine)
            }

            Spacer(Modifier.height(16.dp))

            // Email / Password inputs
            if (authTab == "signup") {
                // The name label and field exist only in signup mode. nameInput keeps its text
                // while hidden and is sent only by createAccount.
                Text("Seu Nome", color = FarolTextSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(4.dp))
                OutlinedTextField(
                    value = nameInput,
                    onValueChange = { nameInput = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Como devemos te chamar?", color = FarolTextMuted, fontSize = 13.sp) },
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = FarolTextPrimary,
                        unfocusedTextColor = FarolTextPrimary,
                        focusedContainerColor = FarolSurfaceVariant,
                        unfocusedContainerColor = FarolSurfaceVariant,
                        focusedBorderColor = FarolAccent,
                        unfocusedBorderColor = FarolLine
                    )
                )
                // This 12 dp spacer belongs to the signup block, so signin keeps no gap for the
                // absent name field.
                Spacer(Modifier.height(12.dp))
            }

            Text("E-mail", color = FarolTextSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(4.dp))
            // KeyboardType.Email only changes which keyboard opens; the text is not checked as an
            // address here.
            OutlinedTextField(
                value = emailInput,
                onValueChange = { emailInput = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Digite seu e-mail", color = FarolTextMuted, fontSize = 13.sp) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = FarolTextPrimary,
                    unfocusedTextColor = FarolTextPrimary,
                    focusedContainerColor = FarolSurfaceVariant,
                    unfocusedContainerColor = FarolSurfaceVariant,
                    focusedBorderColor = FarolAccent,
                    unfocusedBorderColor = FarolLine
                )
            )

            Spacer(Modifier.height(12.dp))
            Text("Senha (mínimo 6 caracteres)", color = FarolTextSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(4.dp))
            // The trailing icon shows the action a tap will take: VisibilityOff while the text is
            // visible, and Visibility while it is masked.
            OutlinedTextField(
                value = passwordInput,
                onValueChange = { passwordInput = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Digite sua senha", color = FarolTextMuted, fontSize = 13.sp) },
                trailingIcon = {
                    IconButton(onClick = { showPassword = !showPassword }) {
                        Icon(
                            imageVector = if (showPassword) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                            contentDescription = null,
                            tint = FarolTextSecondary
                        )
                    }
                },
                visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = FarolTextPrimary,
                    unfocusedTextColor = FarolTextPrimary,
                    focusedContainerColor = FarolSurfaceVariant,
                    unfocusedContainerColor = FarolSurfaceVariant,
                    focusedBorderColor = FarolAccent,
                    unfocusedBorderColor = FarolLine
                )
            )

            // The reset link appears only in signin mode. The spacer in signup mode keeps the gap
            // before the error text and action button close to the same height.
            if (authTab == "signin") {
                // The full-width Box with CenterEnd alignment places the link at the right, under
                // the password field.
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
                    // The reset request uses whatever is currently in the email field, so the user
                    // must type the address before tapping.
                    TextButton(onClick = { viewModel.sendPasswordReset(emailInput) }) {
                        Text("Esqueceu a senha?", color = FarolAccent, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
            } else {
                Spacer(Modifier.height(14.dp))
            }

            // Error or success text
            if (!authError.isNullOrBlank()) {
                // The ?: "" only satisfies the String parameter, since the isNullOrBlank check has
                // already ruled out null.
                Text(
                    text = authError ?: "",
                    modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
                    color = FarolError,
                    fontSize = 12.sp
                )
            }
            // The success text uses the same layout as the error line, only coloured FarolSuccess,
            // and sits below it when both are present.
            if (!authSuccessMsg.isNullOrBlank()) {
                Text(
                    text = authSuccessMsg ?: "",
                    modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
                    color = FarolSuccess,
                    fontSize = 12.sp
                )
            }

            // Action button
            Button(
                onClick = {
                    if (authTab == "signup") {
                        // Signup sends all three fields, while signin sends only e-mail and
                        // password and ignores any name typed earlier.
                        viewModel.createAccount(nameInput, emailInput, passwordInput)
                    } else {
                        viewModel.signIn(emailInput, passwordInput)
                    }
                },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                enabled = !isAuthLoading,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = FarolAccent,
                    disabledContainerColor = FarolSurfaceVariant
                )
            ) {
                // While loading, the label becomes a spinner and "Processando..." and the button
                // is disabled, so a second tap cannot start another request.
                if (isAuthLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), color = FarolBg, strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                    Text("Processando...", color = FarolBg, fontWeight = FontWeight.Bold)
                } else {
                    // The idle label follows authTab like the rest of the form: any value other
                    // than "signup" shows the sign-in text.
                    Text(
                        text = if (authTab == "signup") "Criar Conta Gratuita" else "Entrar na Conta",
                        color = FarolBg,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            Spacer(Modifier.height(10.dp))
            // The consent line is plain text and, unlike the footer below, opens nothing when
            // tapped.
            Text(
                text = "Ao continuar, você concorda com os Termos de Serviço e a Política de Privacidade.",
                modifier = Modifier.fillMaxWidth(),
                color = FarolTextMuted,
                fontSize = 11.sp,
                textAlign = TextAlign.Center
            )
        }

        // Universal legal prompts / Footer
        Spacer(Modifier.height(22.dp))
        // The footer sits outside the login branch, so the privacy and terms links show in both
        // states.
        HorizontalDivider(color = FarolLine.copy(alpha = 0.6f))
        Spacer(Modifier.height(10.dp))
        // The two link buttons use small 8 dp by 4 dp padding so they sit close around the middle
        // dot.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each link opens the page through an ACTION_VIEW intent handled by whatever app on
            // the device accepts web URLs.
            TextButton(
                onClick = {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://agenda-app.example/privacidade.html"))
                    context.startActivity(intent)
                },
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
            ) {
                Text("Privacidade", color = FarolTextMuted, fontSize = 11.5.sp)
            }
            Text("·", color = FarolTextMuted, fontSize = 11.5.sp)
            TextButton(
                onClick = {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://agenda-app.example/termos.html"))
                    context.startActivity(intent)
                },
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
            ) {
                Text("Termos de Uso", color = FarolTextMuted, fontSize = 11.5.sp)
            }
        }
    }
}
