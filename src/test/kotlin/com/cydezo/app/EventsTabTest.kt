/*
 * Drives MainActivity under Robolectric with the Compose test APIs against FarolStubServer, whose
 * sample feed is shifted so that its first day is today. Each test first waits up to 15 s for O
 * Pequeno Príncipe, the sign that today's list has loaded, then acts through semantics nodes. The
 * map test reaches into the WebView's JavaScript interface to play the page's part.
 */
package com.cydezo.app

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Events tab through MainActivity, on the servers' stand-in's sample data (day 0 is today). */
@RunWith(RobolectricTestRunner::class)
class EventsTabTest {
    private val stub = StubServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * stub is the outer rule, so the server is started and farol.origin is set before the compose
     * rule launches the activity, and the server is stopped only after the activity is torn down.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * True when at least one node carries the text; unlike onNodeWithText it fails neither on none
     * nor on several.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Top edge in root coordinates, for comparing vertical order; it throws unless exactly one
     * node has the text.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    private fun waitForToday() = compose.waitUntil(15_000) { shows("O Pequeno Príncipe") }

    @Test
    fun todaysEventsShowInTimeOrderAndAllDaysGetDateHeaders() {
        waitForToday()
        // Sorted by time (the feed lists Choro first); tomorrow's events and date headers absent.
        assertTrue(top("O Pequeno Príncipe") < top("Choro na Praça"))
        assertTrue(!shows("Jazz no Terraço") && !shows("HOJE"))
        // Clicks the first node with that text; date headers such as HOJE appear only after a
        // multi-day preset is chosen.
        compose.onAllNodesWithText("Todos os dias")[0].performClick()
        compose.waitUntil(5_000) { shows("HOJE") }
    }

    @Test
    fun categoryChosenInTheDrawerNarrowsTheListAndItsChipClearsIt() {
        waitForToday()
        compose.onNodeWithContentDescription("Filtros").performClick()
        compose.onNodeWithText("Teatro & Dança").performScrollTo().performClick()
        // The drawer's apply button states how many events match, 1 for Teatro & Dança on the
        // sample data.
        compose.onNodeWithText("Ver 1 eventos").performScrollTo().performClick()
        compose.waitUntil(5_000) { !shows("Choro na Praça") }
        compose.onNodeWithText("O Pequeno Príncipe").assertExists()
        compose.onNodeWithContentDescription("Remover filtro 🏷 Teatro & Dança").performClick()
        compose.waitUntil(5_000) { shows("Choro na Praça") }
    }

    @Test
    fun aMarkerTapShowsItsPlacesEventsAsCards() {
        waitForToday()
        compose.onNodeWithContentDescription("Ver mapa").performClick()
        compose.waitUntil(5_000) { shows("Toque em um marcador para ver os eventos do local.") }
        // Depth-first search of the view tree for the first WebView, which hosts the map page.
        fun find(v: View): WebView? = v as? WebView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // As the page does: read the places through the bridge, send back the tapped one's key.
        compose.runOnUiThread {
            // Robolectric's WebView shadow keeps the objects added with addJavascriptInterface, so
            // the FarolMap one can be fetched by name.
            val bridge = shadowOf(find(compose.activity.window.decorView)!!).getJavascriptInterface("FarolMap")
            // Calls a bridge method by reflection, matching on the name only and taking the first
            // method found.
            fun call(name: String, vararg args: Any) =
                bridge.javaClass.methods.first { it.name == name }.apply { isAccessible = true }.invoke(bridge, *args)
            val places = JsonParser.parseString(call("getMapStateJson") as String).asJsonObject["places"].asJsonArray
            assertEquals(3, places.size())
            // Sends the key of the Praça da Matriz place, as a marker tap would; only that place's
            // one event should then show as a card.
            call("onMarkerClick", places.map { it.asJsonObject }.first { it["venue"].asString == "Praça da Matriz" }["key"].asString)
        }
        compose.waitUntil(5_000) { shows("Praça da Matriz · 1 evento(s)") }
        compose.onNodeWithText("Choro na Praça").assertExists()
        assertTrue(!shows("O Pequeno Príncipe"))
    }
}
