/*
 * Runs MainViewModel and FarolRepository directly under Robolectric, with StubServerRule serving
 * the feed, Firestore and Auth endpoints. waitUntil pumps the main looper while background calls
 * complete, so state such as events and eventsError is read only after it returns. Turning
 * primaryFeedUp and fallbackFeedUp off makes either feed path answer 503, which drives the
 * fallback, disk-cache and error paths. The feedback test inspects the documents the server
 * stored, and the analytics test reads Robolectric's log.
 */
package com.cydezo.app

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.cydezo.app.data.model.FeedbackSubmission
import com.cydezo.app.data.repository.FarolRepository
import com.cydezo.app.ui.MainViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.time.Instant
import java.util.TimeZone

/**
 * Job 3, the events feed (MainViewModel.loadEvents -> FarolRepository.getEvents), and the rules that
 * the view model's feedback submission (job 12) and filter log (job 14) rest on, against the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class FeedTest {
    @get:Rule
    val stub = StubServerRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * With both paths answering 503, only a disk cache can supply events.
     */
    private fun feedsDown() {
        stub.server.primaryFeedUp = false
        stub.server.fallbackFeedUp = false
    }

    @Test
    fun aFailingPrimaryUrlFallsBackToTheSecondSortedByDateTimeWithUnknownTimesLast() {
        stub.server.primaryFeedUp = false
        // Constructing the view model starts the load; no explicit loadEvents call is made here.
        val vm = MainViewModel(app)
        waitUntil { vm.events.value.isNotEmpty() }
        assertNull(vm.eventsError.value)
        // The expected order is by date and time, not the feed's own order.
        assertEquals(listOf("O Pequeno Príncipe", "Choro na Praça", "Feira Gastronômica do Bairro"),
            vm.events.value.take(3).map { it.title })
    }

    @Test
    fun withBothUrlsFailingTheDiskCacheIsServed() {
        val repo = FarolRepository(app)
        // The first call succeeds over the network, and the second call shows that it left a cache
        // on disk that getEvents returns once both URLs fail.
        val fresh = runBlocking { repo.getEvents() }.getOrThrow().events
        feedsDown()
        assertEquals(fresh, runBlocking { repo.getEvents() }.getOrThrow().events)

        // A new view model reads the same cache and reports no error.
        val vm = MainViewModel(app)
        waitUntil { vm.events.value.isNotEmpty() }
        assertEquals(fresh, vm.events.value)
        assertNull(vm.eventsError.value)
    }

    @Test
    fun withNothingAtAllTheErrorShowsAndRetryLoads() {
        feedsDown()
        val vm = MainViewModel(app)
        waitUntil { vm.eventsError.value != null }
        // The expected text matches the 503 status and the Service Unavailable body that the
        // server sends.
        assertEquals("HTTP 503: Service Unavailable", vm.eventsError.value)
        assertFalse(vm.isLoadingEvents.value)
        assertTrue(vm.events.value.isEmpty())

        stub.server.fallbackFeedUp = true
        // forceRefresh retries the network after the failure; this time the fallback path is up.
        vm.loadEvents(forceRefresh = true)
        waitUntil { vm.events.value.isNotEmpty() }
        assertNull(vm.eventsError.value)
    }

    @Test
    fun feedbackIsClassifiedByKeywordsThenTypeAndCarriesItsTargetAndAdminFields() {
        val vm = MainViewModel(app)
        waitUntil { vm.events.value.isNotEmpty() }
        val choro = vm.events.value.first { it.title == "Choro na Praça" }
        // (type, comment, ideaCategory), in the order of the rules: performance, account, cinema
        // (by keyword or type), UX, event data ("teste..." is "outros"), then the type.
        val cases = listOf(
            Triple("sugestao", "O app fica lento", "performance"),
            Triple("erro_cinema", "Quero salvar na minha conta", "conta_favoritos"),
            Triple("erro_cinema", "O horário está errado", "cinema"),
            Triple("sugestao", "Mostrar o trailer", "cinema"),
            Triple("sugestao", "Mudar o layout", "ux_ui"),
            Triple("bug_app", "Falta o preço", "dados_eventos"),
            Triple("erro_evento", "Está errado", "dados_eventos"),
            Triple("erro_evento", "Teste de envio", "outros"),
            Triple("sugestao", "Quero receber avisos", "novas_funcionalidades"),
        )
        // One submission per case, differing only in type and comment; the comments must be unique
        // because docs is keyed by them.
        for ((type, comment) in cases) {
            // Only erro_evento feedback is tied to the Choro na Praça event; every other case
            // first clears any earlier target.
            if (type == "erro_evento") vm.openFeedbackForEvent(choro) else vm.clearFeedbackTarget()
            vm.feedbackType.value = type
            vm.feedbackComment.value = comment
            // The admin address is given only with the last case; all others leave the e-mail
            // empty.
            vm.feedbackEmail.value = if (comment == "Quero receber avisos") "admin@example.com" else ""
            vm.submitFeedback()
        }
        // Submissions run in the background, so this waits until all nine documents exist on the
        // server.
        waitUntil { stub.server.documents("feedbacks").size == cases.size }

        // Firestore REST wraps each string as an object holding stringValue, hence the unwrapping;
        // a missing field gives null.
        val docs = stub.server.documents("feedbacks").values.associateBy { it.getAsJsonObject("comment").get("stringValue").asString }
        fun field(comment: String, name: String) = docs.getValue(comment).getAsJsonObject(name)?.get("stringValue")?.asString
        assertEquals(cases.map { it.third }, cases.map { field(it.second, "ideaCategory") })
        assertEquals(listOf(choro.id, choro.title, choro.venue, choro.category),
            listOf("targetId", "targetTitle", "targetVenue", "targetCategory").map { field("Está errado", it) })
        // A cleared target leaves no targetId field at all.
        assertNull(field("Mudar o layout", "targetId"))
        // Only the admin's feedback is approved at once, with high priority.
        assertEquals(listOf("aprovado", "em_analise", "alta"),
            listOf("approvalStatus", "status", "priority").map { field("Quero receber avisos", it) })
        // An empty e-mail is not stored, so email reads as null.
        assertEquals(listOf("pendente", "novo", "normal", null),
            listOf("approvalStatus", "status", "priority", "email").map { field("Mudar o layout", it) })

        // The admin's display name makes no admin, and createdAt is UTC on a device in another zone.
        val zone = TimeZone.getDefault()
        // The default zone is swapped and always restored in finally, so later tests keep the
        // JVM's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"))
        try {
            runBlocking { FarolRepository(app).submitFeedback(FeedbackSubmission("sugestao", "Sou a Maria",
                userName = "Maria Souza", deviceModel = "", androidVersion = "")) }
        } finally {
            TimeZone.setDefault(zone)
        }
        val maria = stub.server.documents("feedbacks").values.first { it.getAsJsonObject("comment").get("stringValue").asString == "Sou a Maria" }
        assertEquals("pendente", maria.getAsJsonObject("approvalStatus").get("stringValue").asString)
        val createdAt = Instant.parse(maria.getAsJsonObject("createdAt").get("timestampValue").asString)
        // São Paulo is three hours behind UTC, so a local time sent as UTC would fall outside this
        // five-minute window.
        assertTrue(Duration.between(createdAt, Instant.now()).abs() < Duration.ofMinutes(5))
    }

    @Test
    fun aFilterChangeLogsFilterUsedButTheStartingValuesDoNot() {
        val vm = MainViewModel(app)
        waitUntil { vm.events.value.isNotEmpty() }
        // Analytics events appear as log lines under the FirebaseAnalytics tag; only the
        // filter_used lines for the eventos tab are kept.
        fun filterLogs() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
            .filter { it.startsWith("filter_used ") && "tab=eventos" in it }
        // The initial filter values set while the view model starts produce no event.
        assertTrue(filterLogs().isEmpty())

        vm.selectedCategory.value = "Música"
        vm.isFreeOnly.value = true
        // Running the main looper delivers both changes before the log is read; each change gives
        // one event, in order.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(
            "filter_used {filter_type=category, platform=android, tab=eventos, value=Música}",
            "filter_used {filter_type=free_only, platform=android, tab=eventos, value=true}",
        ), filterLogs())
    }
}
