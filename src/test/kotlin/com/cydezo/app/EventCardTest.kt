/*
 * Covers the event card on the Events tab: swiping right to save to the agenda, swiping left to
 * hide, and the share, site and report actions in the details. Each action is checked where it
 * lands: the view model, the local preferences or the stub server. The helpers wait for a title to
 * be drawn, then fetch the same event from the view model, so assertions can use its id, date,
 * venue and url. Dialog buttons are matched only inside dialogs, so card text with the same words
 * is never tapped.
 */
package com.cydezo.app

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import com.cydezo.app.data.model.Event
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

/** Jobs 6 and 7: the event card on the Events tab, its details, and the save / hide / report dialogs. */
@RunWith(RobolectricTestRunner::class)
class EventCardTest {
    private val stub = StubServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    private val vm get() = compose.activity.viewModel

    /** Waits for today's list and returns the loaded event with [title]. */
    private fun shown(title: String): Event {
        // Waits on the screen rather than the view model, so the event is both loaded and drawn
        // before the test touches it.
        compose.waitUntil(15_000) { compose.onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty() }
        return vm.events.value.first { it.title == title }
    }

    /** Scrolls the Events list to the node with [text] and taps it. */
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun clickInDialog(text: String) =
        compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()

    /** Taps a choice in the report dialog's scrolling form. */
    private fun choose(text: String) =
        compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performScrollTo().performClick()

    @Test
    fun swipeToSaveBookmarksAndStoresTheRecordAndTheBookmarkButtonRemovesIt() {
        val event = shown("Choro na Praça")
        // A right swipe opens the save dialog instead of saving at once.
        compose.onNodeWithText(event.title).performScrollTo().performTouchInput { swipeRight() }
        compose.onNodeWithText("Salvar na Minha Agenda").assertExists()
        clickInDialog("Salvar e manter visível")
        compose.waitForIdle()
        assertTrue(vm.isEventBookmarked(event))
        // Bookmarks are kept in preferences as JSON keyed by event id, and each entry is a
        // Firestore-style map whose title field is checked here.
        val prefs = vm.getApplication<Application>().getSharedPreferences("farol_auth_prefs", Context.MODE_PRIVATE)
        val raw = JsonParser.parseString(prefs.getString("user_raw_bookmarks", "{}")).asJsonObject
        assertEquals(event.title, raw.getAsJsonObject(event.id)?.getAsJsonObject("mapValue")
            ?.getAsJsonObject("fields")?.getAsJsonObject("title")?.get("stringValue")?.asString)

        // Still listed; its bookmark button now asks to remove it.
        compose.onNodeWithContentDescription("Remover da Minha Agenda").assertExists().performClick()
        clickInDialog("Remover dos salvos")
        compose.waitForIdle()
        assertFalse(vm.isEventBookmarked(event))
        // Removal also deletes the event's key from the stored JSON, not only the in-memory flag.
        assertFalse(JsonParser.parseString(prefs.getString("user_raw_bookmarks", "{}")).asJsonObject.has(event.id))
    }

    @Test
    fun hideForTheDayHidesThatDateOnlyAndHideForGoodHidesTheTitleEverywhere() {
        val forDay = shown("O Pequeno Príncipe")
        compose.onNodeWithText(forDay.title).performScrollTo().performTouchInput { swipeLeft() }
        clickInDialog("Ocultar só neste dia")
        compose.waitUntil(5_000) { compose.onAllNodesWithText(forDay.title).fetchSemanticsNodes().isEmpty() }
        // Event dates are ISO strings, so parsing and adding one day gives the next day's copy of
        // the same event.
        val nextDay = LocalDate.parse(forDay.date).plusDays(1).toString()
        assertTrue(vm.isEventHidden(forDay))
        // Hiding for one day is tied to that date: the same event a day later is not hidden.
        assertFalse(vm.isEventHidden(forDay.copy(date = nextDay)))

        // The details' hide button opens the same dialog.
        val forGood = shown("Feira Gastronômica do Bairro")
        tap(forGood.title)
        tap("❌ Evento Errado")
        clickInDialog("Ocultar sempre")
        compose.waitUntil(5_000) { compose.onAllNodesWithText(forGood.title).fetchSemanticsNodes().isEmpty() }
        // Hiding for good is not tied to id or date: a copy with another id and another date is
        // still hidden, while an event with a different title is not.
        assertTrue(vm.isEventHidden(forGood.copy(id = "another-source-9", date = nextDay)))
        assertFalse(vm.isEventHidden(vm.events.value.first { it.title == "Choro na Praça" }))
    }

    @Test
    fun detailsShareOpenTheSiteAndReportAnErrorToTheServer() {
        val event = shown("Choro na Praça")
        tap(event.title)
        val shadow = shadowOf(compose.activity)

        tap("📤 Compartilhar")
        // Sharing goes through a chooser that wraps the SEND intent.
        val chooser = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The one-argument getParcelableExtra is deprecated on newer APIs, so the warning is
        // suppressed for this read.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        // The share text is passed as the failure message, so a failing check prints it in full.
        assertTrue(text, text.startsWith(event.title) && event.venue!! in text && event.url!! in text)

        tap("Ver no site")
        val view = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(event.url, view.dataString)

        // The report: refused empty with the view model's message, then sent with mapped labels.
        tap("⚠️ Errei o Link")
        clickInDialog("Enviar Relato")
        compose.waitUntil(5_000) {
            compose.onAllNodesWithText("Selecione ao menos o tipo de erro ou descreva o problema.").fetchSemanticsNodes().isNotEmpty()
        }
        assertTrue(stub.server.documents("scraper_reviews").isEmpty())
        choose("📍 Endereço incorreto")
        choose("🔗 Link com problema")
        choose("🏷️ Categoria errada")
        choose("Teatro & Dança")
        clickInDialog("Enviar Relato")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Relato Enviado!").fetchSemanticsNodes().isNotEmpty() }

        // The review document is keyed by the event id.
        val doc = stub.server.document("scraper_reviews/${event.id}")!!
        val tags = doc.getAsJsonObject("tags").getAsJsonObject("arrayValue").getAsJsonArray("values")
            .map { it.asJsonObject.get("stringValue").asString }.toSet()
        // Each choice is stored as a mapped label rather than its button text. The category choice
        // becomes a "Sugestão:" tag and is also written to suggestedCategory.
        assertEquals(setOf("Local / Bairro errado", "Página offline / Erro 404", "Categoria errada", "Sugestão: Teatro & Dança"), tags)
        assertEquals("Teatro & Dança", doc.getAsJsonObject("suggestedCategory").get("stringValue").asString)
        assertEquals("rejected", doc.getAsJsonObject("status").get("stringValue").asString)
    }
}
