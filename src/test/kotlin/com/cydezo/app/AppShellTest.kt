package com.cydezo.app

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    private val stub = StubServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    @Test
    fun startShowsTodaysEventsAfterTheSplash() {
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Choro na Praça").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Choro na Praça").assertExists()
    }
}
