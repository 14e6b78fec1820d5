/*
 * Fills the add-event and feedback forms through Compose semantics and checks what reaches
 * Firestore on FarolStubServer. Text fields are addressed by their index among the nodes that
 * accept text input. The stored documents are read back as Firestore field objects to check
 * trimming, validation and the fields the app adds.
 */
package com.cydezo.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.cydezo.app.ui.AppTab
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FormsTest {
    private val stub = StubServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * The index counts text-accepting nodes in tree order; in the add-event form 0 is the title, 1
     * the venue and 2 the ticket URL, as the stored fields confirm.
     */
    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction())[index]

    /**
     * Unwraps a Firestore string field; null when it is absent.
     */
    private fun JsonObject.str(name: String) = getAsJsonObject(name)?.get("stringValue")?.asString

    private fun awaitText(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun addEventChecksTheVenueThenSendsTrimmedFields() {
        awaitText("Choro na Praça")
        // Switches the tab through the view model rather than through the navigation UI.
        compose.activity.viewModel.setTab(AppTab.ADD_EVENT)
        awaitText("Sugerir um evento")
        field(0).performTextInput("  Sarau de Poesia ")
        field(2).performTextInput(" https://example.com/sarau  ")
        compose.onNodeWithText("Enviar Evento").performScrollTo().performClick()
        // A blank venue blocks sending and shows this message, even though the title and URL are
        // filled.
        compose.onNodeWithText("Informe o local do evento.").assertExists()

        // Editing a field clears the message.
        field(1).performTextInput(" Casa das Rosas ")
        compose.onNodeWithText("Informe o local do evento.").assertDoesNotExist()
        compose.onNodeWithText("Enviar Evento").performScrollTo().performClick()
        awaitText("Evento enviado!")

        // One submission only: the blank-venue attempt sent nothing.
        val docs = stub.server.documents("event_submissions").values
        assertEquals(1, docs.size)
        val doc = docs.single()
        // Leading and trailing spaces are removed from each field before it is stored.
        assertEquals("Sarau de Poesia", doc.str("title"))
        assertEquals("Casa das Rosas", doc.str("venue"))
        assertEquals("https://example.com/sarau", doc.str("ticketUrl"))
    }

    @Test
    fun feedbackNeedsACommentThenSendsTypeCategoryAndAccountEmail() {
        awaitText("Choro na Praça")
        // Signs up against the server's Identity Toolkit endpoint; waitUntil pumps the looper
        // until the session is active.
        compose.activity.viewModel.createAccount("Ana", "ana@example.com", "segredo1")
        waitUntil { compose.activity.viewModel.isLoggedIn.value }
        compose.onNodeWithText("💬 Feedback").performScrollTo().performClick()
        awaitText("Enviar Feedback")

        compose.onNodeWithText("Bug no app").performClick()
        compose.onNodeWithText("Enviar Feedback").performScrollTo().performClick()
        // An empty comment is rejected before sending, and no document is written.
        compose.onNodeWithText("Por favor, digite seu comentário ou descrição do erro.").assertExists()
        assertTrue(stub.server.documents("feedbacks").isEmpty())

        // A comment with no keyword is classified by its type; the e-mail field is left blank.
        field(0).performTextInput("  O app fecha quando compartilho  ")
        // The e-mail field is emptied, yet the stored email is the signed-in account's address.
        field(1).performTextClearance()
        compose.onNodeWithText("Enviar Feedback").performScrollTo().performClick()
        awaitText("Feedback enviado!")

        val doc = stub.server.documents("feedbacks").values.single()
        assertEquals("bug_app", doc.str("type"))
        assertEquals("O app fecha quando compartilho", doc.str("comment"))
        // With no keyword in the comment, the bug_app type maps to ux_ui.
        assertEquals("ux_ui", doc.str("ideaCategory"))
        assertEquals("ana@example.com", doc.str("email"))
    }
}
