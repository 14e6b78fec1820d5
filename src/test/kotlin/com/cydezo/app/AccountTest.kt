/*
 * Runs the account flows end to end under Robolectric: sign-up, sign-in, Google sign-in, profile
 * sync, token refresh, sign-out and deletion, all driven through the activity's view model. The
 * stub server records what reached each users/{uid} document and which password resets were
 * requested. Most tests check three places together: the view model's state, the user saved
 * locally (read through a fresh AuthRepository), and the profile document as Firestore-style JSON.
 * The waitUntil calls hold each assertion until the asynchronous repository work has landed.
 */
package com.cydezo.app

import android.app.Activity
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.cydezo.app.data.auth.AuthRepository
import com.cydezo.app.data.model.Event
import com.cydezo.app.ui.AppTab
import com.cydezo.app.ui.MainViewModel
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import kotlinx.coroutines.runBlocking
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 13: the account, through the activity's MainViewModel and AuthRepository against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val stub = StubServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The stub server is the outer rule, so it is up before the compose rule starts the activity
     * and is torn down after it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * This is a getter rather than a stored value. Property initializers run before the rules
     * launch the activity, so each use must read the current activity's view model.
     */
    private val vm get() = compose.activity.viewModel
    /**
     * Builds a new repository on every access. Tests use it to read what was saved locally, apart
     * from the view model's own instance.
     */
    private val auth get() = AuthRepository(compose.activity)

    /**
     * Returns null when the document does not exist, which the deletion test relies on.
     */
    private fun profile(uid: String) = stub.server.document("users/$uid")
    /**
     * Firestore-style documents wrap each field in a typed value, so a string field is read from
     * its stringValue. A missing field gives null.
     */
    private fun JsonObject.str(name: String) = getAsJsonObject(name)?.get("stringValue")?.asString
    /**
     * Returns the keys of a map field, or an empty set when the field is absent. Membership checks
     * inside waitUntil therefore stay false until the write arrives, instead of throwing.
     */
    private fun JsonObject.mapKeys(name: String) =
        getAsJsonObject(name)?.getAsJsonObject("mapValue")?.getAsJsonObject("fields")?.keySet().orEmpty()
    /**
     * Returns null when the field or its values list is missing, and null never equals an expected
     * list, so the waits keep going.
     */
    private fun JsonObject.strings(name: String) =
        getAsJsonObject(name)?.getAsJsonObject("arrayValue")?.getAsJsonArray("values")?.map { it.asJsonObject.get("stringValue").asString }

    /**
     * Waits for the feed first, because first {} throws when no event matches the title.
     */
    private fun event(title: String): Event {
        waitUntil { vm.events.value.isNotEmpty() }
        return vm.events.value.first { it.title == title }
    }

    /**
     * Creates the account used across these tests and returns its uid once the view model reports
     * the user as signed in.
     */
    private fun signUp(): String {
        vm.createAccount("Ana", "ana@example.com", "segredo1")
        waitUntil { vm.isLoggedIn.value }
        return vm.currentUser.value!!.uid
    }

    /**
     * Waits for any error message and returns it. The tests compare the exact user-facing text.
     */
    private fun awaitError(): String? {
        waitUntil { vm.authError.value != null }
        return vm.authError.value
    }

    @Test
    fun signUpThenSignInReadsTheProfileBackAndStoresTheCounts() {
        val uid = signUp()
        assertEquals("Ana", profile(uid)!!.str("name"))
        val jazz = event("Jazz no Terraço")
        // The hide must reach the profile's removedEvents map before sign-out, because the sign-in
        // below can only read back what the server holds.
        vm.hideEvent(jazz)
        waitUntil { jazz.id in profile(uid)!!.mapKeys("removedEvents") }

        vm.signOut()
        assertNull(auth.loadSavedUser())
        vm.signIn("ana@example.com", "segredo1")
        waitUntil { vm.isLoggedIn.value }
        assertEquals("Ana", vm.currentUser.value!!.displayName)
        // The hidden event, the hidden count and the stored counts are all rebuilt from the
        // profile read at sign-in. After one hide and no bookmark, the counts come back as 0 and
        // 1.
        assertTrue(vm.isEventHidden(jazz))
        assertEquals(1, vm.hiddenCount.value)
        assertEquals(0 to 1, auth.loadCounts())
        assertEquals(uid, auth.loadSavedUser()!!.uid)
    }

    @Test
    fun existingEmailAndWrongPasswordShowTheirMessagesAndResetIsSent() {
        signUp()
        vm.signOut()
        // Signing up again with a registered address and a new password must be refused as a
        // duplicate, not treated as a sign-in.
        vm.createAccount("Ana", "ana@example.com", "outra123")
        assertEquals("Este e-mail já está cadastrado. Tente entrar com sua senha.", awaitError())
        vm.signIn("ana@example.com", "errada1")
        assertEquals("E-mail ou senha incorretos.", awaitError())
        assertFalse(vm.isLoggedIn.value)

        // The stub server keeps the reset requests it receives, so the last check proves the
        // request left the app and was not just shown as sent.
        vm.sendPasswordReset("ana@example.com")
        waitUntil { vm.authSuccessMsg.value != null }
        assertEquals("Link de recuperação enviado para ana@example.com! Verifique sua caixa de entrada.", vm.authSuccessMsg.value)
        assertEquals(listOf("ana@example.com"), stub.server.passwordResets.toList())
    }

    @Test
    fun googleSignInFromTheAccountSheetCreatesTheProfile() {
        // The account button is reachable only once the splash has ended (one logo left) and the
        // events feed shows.
        compose.waitUntil(15_000) {
            compose.onAllNodesWithContentDescription("Farol da Cidade").fetchSemanticsNodes().size == 1 &&
                compose.onAllNodesWithText("Choro na Praça").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithContentDescription("Conta").performClick()
        compose.onNodeWithText("Cadastrar com o Google").performScrollTo().performClick()
        compose.waitForIdle()
        // The Google sign-in activity does not run under Robolectric. Instead, the test answers
        // the activity's pending started-for-result intent with a successful result that carries
        // the account's address and name.
        val shadow = shadowOf(compose.activity)
        shadow.receiveResult(shadow.peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
            GoogleSignIn.resultIntent("bia@gmail.com", "Bia Costa"))
        waitUntil { vm.isLoggedIn.value }

        val user = vm.currentUser.value!!
        assertEquals("bia@gmail.com" to "Bia Costa", user.email to user.displayName)
        assertEquals("Bia Costa", profile(user.uid)!!.str("name"))
        // A successful sign-in also closes the account sheet.
        assertFalse(vm.showAccountSheet.value)
    }

    @Test
    fun favouritesAndABookmarkSyncAndARestoredSessionReadsThemBack() {
        val uid = signUp()
        vm.toggleFavoriteCategory("Música")
        waitUntil { profile(uid)!!.strings("favoriteCategories") == listOf("Música") }
        val jazz = event("Jazz no Terraço")
        vm.toggleBookmark(jazz)
        waitUntil { jazz.id in profile(uid)!!.mapKeys("bookmarks") }

        // A new start with only the session (no local preferences) refreshes from users/{uid}.
        val session = vm.currentUser.value!!
        vm.signOut()
        // The session is saved with empty favourites and bookmarks, so anything the new view model
        // shows must have come from the server profile.
        auth.saveUserLocally(session.copy(favoriteCategories = emptyList(), savedEventIds = emptySet()))
        // A second view model built on the same application mimics a cold start that finds only
        // this saved session.
        val restored = MainViewModel(compose.activity.application)
        waitUntil { restored.syncSuccessMsg.value != null }
        assertEquals(setOf("Música"), restored.favoriteCategories.value)
        assertTrue(restored.isEventBookmarked(jazz))
        assertEquals("Sincronizado! 1 na Minha Agenda, 0 ocultos.", restored.syncSuccessMsg.value)
    }

    @Test
    fun anExpiredIdTokenIsRefreshedAndTheCallRetried() {
        val uid = signUp()
        val oldToken = vm.currentUser.value!!.idToken
        // Marks every issued ID token as expired on the stub server, so the next authenticated
        // write is refused until the app refreshes its token.
        stub.server.expireIdTokens()
        vm.toggleFavoriteCategory("Teatro & Dança")
        waitUntil { profile(uid)!!.strings("favoriteCategories") == listOf("Teatro & Dança") }
        // The refreshed token is also persisted locally, not only held in memory.
        assertNotEquals(oldToken, auth.loadSavedUser()!!.idToken)

        // The profile read with the expired token in memory is retried too.
        stub.server.expireIdTokens()
        vm.refreshCloudProfile()
        // isSyncing drops back to false whether the refresh succeeds or fails. The success message
        // that follows shows it succeeded.
        waitUntil { !vm.isSyncing.value }
        assertEquals("Sincronizado! 0 na Minha Agenda, 0 ocultos.", vm.syncSuccessMsg.value)
    }

    @Test
    fun deleteAccountFromTheProfileRemovesTheCloudDataAndSignsOut() {
        val uid = signUp()
        // Switches the tab through the view model instead of tapping the bar.
        vm.setTab(AppTab.PERFIL)
        compose.onNodeWithText("Apagar Minha Conta e Dados").performScrollTo().performClick()
        // The match is limited to nodes inside a dialog, so the confirm button is tapped rather
        // than other text on the profile screen.
        compose.onNode(hasText("Excluir Permanentemente") and hasAnyAncestor(isDialog())).performClick()
        waitUntil { !vm.isLoggedIn.value }

        assertNull(profile(uid))
        assertNull(auth.loadSavedUser())
        // The sign-in account is gone along with the profile document, so the old password is now
        // rejected.
        vm.signIn("ana@example.com", "segredo1")
        assertEquals("E-mail ou senha incorretos.", awaitError())
    }

    @Test
    fun unsavingAnEventKeepsTheBookmarksOfEventsWhoseKeysContainItsTitle() {
        val uid = signUp()
        val jazz = event("Jazz no Terraço")
        vm.toggleBookmark(jazz)
        waitUntil { jazz.id in profile(uid)!!.mapKeys("bookmarks") }
        val jazzKeys = profile(uid)!!.mapKeys("bookmarks")

        // This second event's title is contained in the first event's title, and it gets its own
        // id.
        val shortJazz = jazz.copy(id = "jazz-curto", title = "Jazz")
        vm.toggleBookmark(shortJazz)
        waitUntil { shortJazz.id in profile(uid)!!.mapKeys("bookmarks") }
        vm.toggleBookmark(shortJazz)
        waitUntil { shortJazz.id !in profile(uid)!!.mapKeys("bookmarks") }
        // Removing the short event must leave exactly the original keys. So unsaving matches the
        // event's own key, not every key that contains its title.
        assertEquals(jazzKeys, profile(uid)!!.mapKeys("bookmarks"))
    }

    @Test
    fun aProfileSyncHandsItsConnectionBackToThePool() {
        signUp()
        val repository = auth
        // Calls the repository directly inside runBlocking, so the connection pool can be
        // inspected as soon as the sync returns.
        runBlocking { repository.syncProfileToFirestore(vm.currentUser.value!!) }
        val pool = repository.client.connectionPool
        // Exactly one connection exists and it is idle, which means the response was fully
        // released rather than left holding the connection.
        assertEquals(1, pool.idleConnectionCount())
        assertEquals(pool.connectionCount(), pool.idleConnectionCount())
    }

    @Test
    fun signingOutWhileTheStartingProfileRefreshIsInFlightStaysSignedOut() {
        signUp()
        // The restored view model's profile refresh answers only once the main looper runs again.
        val restored = MainViewModel(compose.activity.application)
        // The view model is still syncing right after construction, which is the window the
        // sign-out must land in.
        assertTrue(restored.isSyncing.value)
        restored.signOut()
        waitUntil { !restored.isSyncing.value }
        assertNull(restored.currentUser.value)
        // Every stored auth preference is gone, and the late answer from the refresh did not write
        // any back.
        assertTrue(compose.activity.getSharedPreferences("farol_auth_prefs", 0).all.isEmpty())
    }

    @Test
    fun aRefusedDeleteKeepsTheAccountAndTheSession() {
        val uid = signUp()
        // An invalid ID token with no refresh token leaves the app no way to authenticate, so the
        // delete request cannot succeed.
        auth.saveUserLocally(vm.currentUser.value!!.copy(idToken = "expirado", refreshToken = null))
        val restored = MainViewModel(compose.activity.application)
        var outcome: Boolean? = null
        restored.deleteAccount { deleted, _ -> outcome = deleted }
        waitUntil { outcome != null }

        assertEquals(false, outcome)
        assertTrue(restored.isLoggedIn.value)
        assertEquals(uid, auth.loadSavedUser()!!.uid)
        assertNotNull(profile(uid))
        // The original view model can still sign in with the same password, showing the account
        // survived the refused delete.
        vm.signOut()
        vm.signIn("ana@example.com", "segredo1")
        waitUntil { vm.isLoggedIn.value }
    }
}
