/*
 * Drives the Cinema and Search tabs against the stub server's sample cinema and event feeds. It
 * covers date pills, the films/cinemas toggle, the free-only filter, ticket buttons, the
 * error-report dialog and accent-insensitive search. Every test goes through open, which waits for
 * both feeds before switching tabs, so no assertion runs against a half-loaded screen. Pills
 * beyond tomorrow are found by a dd/MM label computed from today, so the checks follow the sample
 * data's dates relative to the run day.
 */
package com.cydezo.app

import android.content.Intent
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.cydezo.app.ui.AppTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Jobs 8, 9 and 10: the Cinema and Search tabs on the stand-in's sample cinema and events feeds.
 * No screen-size qualifier: with one, a text field in a dialog never lets Compose idle under
 * Robolectric (robolectric/robolectric#8460), so rows below the fold are scrolled to.
 */
@RunWith(RobolectricTestRunner::class)
class CinemaSearchTest {
    private val stub = StubServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /** Waits past the splash until the Events tab shows the feed and the cinema feed is in, then opens [tab]. */
    private fun open(tab: AppTab) {
        val vm = compose.activity.viewModel
        // Thirty seconds covers the splash plus both feeds. cinemaData stays null until the cinema
        // feed has been parsed.
        compose.waitUntil(30_000) {
            shown("Choro na Praça") && vm.cinemaData.value != null
        }
        // setTab runs on the UI thread because it changes state that the composition reads.
        compose.runOnUiThread { vm.setTab(tab) }
    }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Clears the single text field before typing, so each search replaces the previous query
     * instead of appending to it.
     */
    private fun search(query: String) = compose.onNode(hasSetTextAction()).run { performTextClearance(); performTextInput(query) }

    @Test
    fun datePillsSwitchTheDayAndTheToggleSwitchesTheList() {
        open(AppTab.CINEMA)
        // Opening the film lists its sessions for the selected day: 21:30 is today's time and
        // 20:45 is tomorrow's.
        click("Noite Sem Fim")
        assertTrue(shown("21:30"))
        click("Amanhã")
        assertTrue(shown("20:45") && !shown("21:30"))
        click("Cinemas")
        // The cinemas view lists theaters with their session counts for the chosen day and hides
        // film titles.
        assertTrue(shown("Cine Shopping Paulista") && shown("(2 sessões)") && !shown("Noite Sem Fim"))
        compose.onNodeWithText(LocalDate.now().plusDays(2).format(DateTimeFormatter.ofPattern("dd/MM")), substring = true).performClick()
        // Two days ahead, one theater has three sessions and two theaters have one each.
        assertTrue(shown("(3 sessões)") && compose.onAllNodesWithText("(1 sessões)").fetchSemanticsNodes().size == 2)
        click("Filmes")
        assertTrue(shown("Noite Sem Fim") && !shown("Cine Shopping Paulista"))
    }

    @Test
    fun freeOnlyKeepsZeroGratisAndGratuitoPricesAndDropsUnpriced() {
        open(AppTab.CINEMA)
        click("Grátis")
        // Today: "Grátis" at the Cinemateca stays; 32.0, 38.0 and "R$ 26,00" go.
        assertTrue(shown("✓ Grátis") && shown("A Estrada do Sertão") && !shown("O Robô e a Lua") && !shown("Noite Sem Fim"))
        click("A Estrada do Sertão")
        // Inside the film, only the free session is left: 19:00 stays and 16:00 is gone.
        assertTrue(shown("19:00") && !shown("16:00"))
        // Tomorrow: the price 0 stays, "R$ 22,00" goes.
        click("Amanhã")
        click("O Robô e a Lua")
        assertTrue(shown("10:00") && !shown("15:00") && !shown("A Estrada do Sertão"))
        // The day after: "Gratuito" stays; Noite Sem Fim's "R$ 26,00" and unpriced sessions go.
        compose.onNodeWithText(LocalDate.now().plusDays(2).format(DateTimeFormatter.ofPattern("dd/MM")), substring = true).performClick()
        assertTrue(shown("11:00") && !shown("13:30") && !shown("Noite Sem Fim"))
    }

    @Test
    fun ticketButtonsOpenTheSessionUrlAndLogTheClick() {
        open(AppTab.BUSCA)
        val today = LocalDate.now()
        // A local helper that opens a card, taps its Ingresso button and checks that the next
        // started activity is a VIEW intent for the given URL.
        fun ticket(card: String, url: String) {
            click(card)
            compose.onNodeWithText("Ingresso").performScrollTo().performClick()
            // nextStartedActivity removes the intent it returns, so the second call to ticket
            // reads a fresh one.
            val intent = shadowOf(compose.activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to url, intent.action to intent.dataString)
        }
        click("🎬 Cinemas e Filmes")
        search("robo")
        ticket("O Robô e a Lua", "https://ingressos.example/t-shopping/$today/1410")
        search("augusta")
        ticket("Cine Rua Augusta", "https://ingressos.example/t-rua/$today/2130")
        // Analytics events are read back from the log under this tag, keeping only ticket clicks
        // in the order they happened.
        val clicks = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }.filter { it.startsWith("ticket_click ") }
        // The film view logs view=movies. The theater card's click logs view=theaters, as
        // TheaterTicketClickAction passes. Both carry platform=android even though
        // TheaterTicketClickAction does not pass it, so the analytics logger adds it.
        assertEquals(
            listOf(
                "ticket_click {movie_id=m-robo, movie_title=O Robô e a Lua, platform=android, theater=Cine Shopping Paulista, view=movies}",
                "ticket_click {movie_id=m-noite, movie_title=Noite Sem Fim, platform=android, theater=Cine Rua Augusta, view=theaters}"
            ),
            clicks
        )
    }

    @Test
    fun movieReportRefusesAnEmptyReportAndSendsAChosenOne() {
        open(AppTab.CINEMA)
        // Films are sorted by title, so the first report button is "A Estrada do Sertão"'s.
        compose.onAllNodesWithContentDescription("Reportar erro")[0].performClick()
        // Sending with nothing selected or typed must show the validation message and write no
        // feedback document.
        click("Enviar relato")
        assertTrue(shown("Selecione ao menos o tipo de erro ou descreva o problema."))
        assertTrue(stub.server.documents("feedbacks").isEmpty())

        click("💰 Preço incorreto")
        click("Enviar relato")
        compose.waitUntil(15_000) { shown("Relato Enviado!") }
        // single() also asserts that exactly one feedback document was written.
        val doc = stub.server.documents("feedbacks").values.single()
        fun field(name: String) = doc.getAsJsonObject(name).get("stringValue").asString
        // The comment carries the chosen problem without its emoji, and the target fields hold the
        // film's id and title.
        assertEquals(listOf("erro_cinema", "Problemas: Preço incorreto", "m-estrada", "A Estrada do Sertão"),
            listOf(field("type"), field("comment"), field("targetId"), field("targetTitle")))
    }

    @Test
    fun searchFindsEventsFilmsAndCinemasByNormalizedText() {
        open(AppTab.BUSCA)
        // Accents and case are ignored: the lowercase, unaccented query finds the accented title.
        search("pequeno principe")
        assertTrue(shown("O Pequeno Príncipe") && !shown("Choro na Praça"))

        compose.onNodeWithText("🎬 Cinemas e Filmes", substring = true).performClick()
        // These queries appear in no film or cinema name, yet each finds exactly one match. So
        // search looks at more text than the names.
        search("animacao")
        assertTrue(shown("O Robô e a Lua") && !shown("Noite Sem Fim") && !shown("Cine Shopping Paulista"))
        search("consolacao")
        assertTrue(shown("Cine Rua Augusta") && !shown("Cine Shopping Paulista") && !shown("O Robô e a Lua"))

        compose.onNode(hasSetTextAction()).performTextClearance()
        // Tapping a suggestion chip fills the search field with its term.
        compose.onNodeWithText("🔍 Samba").performScrollTo().performClick()
        compose.onNode(hasSetTextAction()).assertTextContains("Samba")
        // Switching to the events results applies the filled term to the events list.
        compose.onNodeWithText("🎭 Eventos", substring = true).performClick()
        assertTrue(shown("Samba de Roda do Mercado") && !shown("Jazz no Terraço"))
    }
}
