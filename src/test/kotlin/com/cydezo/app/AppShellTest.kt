/*
 * Checks the app shell under Robolectric: startup past the splash, restoring a saved user at
 * launch, tab switching from the bottom bar, back navigation, and the add-event entry for
 * signed-out and signed-in users. Tab state is read straight from the activity's view model, while
 * screen parts are found by text, content description and the Tab role. The stub server rule wraps
 * the compose rule, so it is serving before the activity starts.
 */
package com.cydezo.app

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.cydezo.app.data.auth.AuthRepository
import com.cydezo.app.data.model.FarolUser
import com.cydezo.app.ui.AppTab
import com.google.android.gms.ads.interstitial.InterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    private val stub = StubServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * This getter reads the current tab on every use, so each assertion sees the latest state.
     */
    private val tab get() = compose.activity.viewModel.currentTab.value

    /** Waits until the splash has gone (only the Events header's logo is left) and today's events show. */
    private fun awaitEventsTab() {
        compose.waitUntil(15_000) {
            compose.onAllNodesWithContentDescription("Farol da Cidade").fetchSemanticsNodes().size == 1 &&
                compose.onAllNodesWithText("Choro na Praça").fetchSemanticsNodes().isNotEmpty()
        }
    }

    /**
     * Matches only nodes that also have the Tab role, so a bar item is not confused with chips or
     * headings that show the same word.
     */
    private fun barItem(label: String) = compose.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))

    @Test
    fun startShowsTodaysEventsAfterTheSplash() {
        awaitEventsTab()
        compose.onNodeWithText("Choro na Praça").assertExists()
        // MobileAds.initialize's listener preloads the add-event interstitial.
        assertNotNull(compose.activity.addEventInterstitialAd)
    }

    @Test
    fun savedSessionIsRestoredAtStart() {
        // The compose rule's activity has already started at this point. Only the freshly launched
        // scenario below reads this saved user during its startup.
        AuthRepository(compose.activity).saveUserLocally(FarolUser(uid = "u-ana", email = "ana@example.com", displayName = "Ana"))
        // use closes the scenario when the block ends, tearing down the extra activity.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity {
                assertTrue(it.viewModel.isLoggedIn.value)
                assertEquals("ana@example.com", it.viewModel.currentUser.value?.email)
            }
        }
    }

    @Test
    fun barSwitchesTabsBackReturnsToEventosAndSignedOutAddOpensPerfil() {
        awaitEventsTab()
        // The Cinema chip sits on the Events screen and may be outside the visible area, hence the
        // scroll before the tap.
        compose.onNodeWithText("🎬 Cinema").performScrollTo().performClick()
        compose.waitForIdle()
        assertEquals(AppTab.CINEMA, tab)
        for ((label, expected) in listOf("Busca" to AppTab.BUSCA, "Perfil" to AppTab.PERFIL, "Cinema" to AppTab.CINEMA, "Eventos" to AppTab.EVENTOS)) {
            barItem(label).performClick()
            compose.waitForIdle()
            assertEquals(expected, tab)
        }
        // On EVENTOS the bar is hidden.
        barItem("Busca").assertDoesNotExist()

        compose.onNodeWithText("🔍 Busca").performScrollTo().performClick()
        compose.waitForIdle()
        assertEquals(AppTab.BUSCA, tab)
        // The back press has to run on the main thread. From BUSCA it returns to EVENTOS instead
        // of leaving the activity.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        assertEquals(AppTab.EVENTOS, tab)

        // Signed out, the add item opens the account tab with a hint instead of the prompt.
        compose.onNodeWithText("🎬 Cinema").performScrollTo().performClick()
        compose.waitForIdle()
        barItem("Enviar").performClick()
        compose.waitForIdle()
        assertEquals(AppTab.PERFIL, tab)
        assertEquals("Inicia sesión para ingresar", ShadowToast.getTextOfLatestToast())
        // The add-event prompt is never opened for a signed-out user.
        compose.onNodeWithText("Enviar um evento").assertDoesNotExist()
    }

    @Test
    fun signedInAddShowsPromptThenInterstitialThenForm() {
        awaitEventsTab()
        compose.activity.viewModel.createAccount("Ana", "ana@example.com", "segredo1")
        waitUntil { compose.activity.viewModel.isLoggedIn.value }
        compose.onNodeWithText("🎬 Cinema").performScrollTo().performClick()
        compose.waitForIdle()
        // The counter is read before the tap, so the check below counts only the ad shown by this
        // flow.
        val shownBefore = InterstitialAd.shownCount

        barItem("Enviar").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Enviar um evento").assertExists()
        // The prompt is told the user is signed in.
        compose.onNodeWithText("com a sua conta", substring = true).assertExists()
        compose.onNodeWithText("Continuar").performClick()

        // Waiting for the form's title also covers the interstitial step that comes between
        // Continuar and the form.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Sugerir um evento").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(shownBefore + 1, InterstitialAd.shownCount)
        assertEquals(AppTab.ADD_EVENT, tab)
        compose.onNodeWithText("Enviar um evento").assertDoesNotExist()
    }
}
