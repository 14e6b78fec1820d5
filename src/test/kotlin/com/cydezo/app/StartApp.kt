/*
 * Runs MainActivity as a launcher rather than as an assertion test, on a 411×891 dp xhdpi screen
 * with native graphics so that a real bitmap can be captured. It advances the Compose clock past
 * the splash, waits for the first feed load to end either way, prints the texts found in the
 * semantics tree and writes a PNG of the root.
 */
package com.cydezo.app

import android.graphics.Bitmap
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README.md): starts MainActivity against the servers' stand-in with the
 * sample data, waits past the splash until the feed is loaded, prints the texts on screen and saves
 * a screenshot to target/screenshot.png. Not a test: its name keeps it out of a plain `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {
    private val stub = StubServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    @Test
    fun start() {
        // The splash grows for 900 ms, holds for 450 ms and fades out in 550 ms.
        compose.mainClock.advanceTimeBy(2_000)
        val vm = compose.activity.viewModel
        // Stops once loading has ended with either events or an error, so a failed feed still
        // produces output.
        compose.waitUntil(30_000) {
            (vm.events.value.isNotEmpty() || vm.eventsError.value != null) && !vm.isLoadingEvents.value
        }
        compose.waitForIdle()

        println("---- texts on screen ----")
        // The unmerged tree exposes each text node separately instead of merging it into its
        // parent.
        val root = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()
        printTexts(root, root.boundsInRoot)
        println("---- end of texts ----")

        val file = File("target/screenshot.png")
        file.parentFile.mkdirs()
        file.outputStream().use {
            // PNG is lossless, so the quality argument of 100 has no effect.
            compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("screenshot: ${file.absolutePath}")
    }

    /** Prints the texts of [node] and its descendants that lie on [screen] (a closed drawer does not). */
    private fun printTexts(node: SemanticsNode, screen: Rect) {
        // Nodes outside the root's bounds, such as a closed drawer, print nothing, but their
        // children are still visited.
        if (node.boundsInRoot.overlaps(screen)) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
            node.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotBlank() }?.let(::println)
        }
        node.children.forEach { printTexts(it, screen) }
    }
}
