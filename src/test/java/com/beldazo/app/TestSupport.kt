package com.beldazo.app

import android.content.Context
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.beldazo.app.data.prefs.dataStore
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain

/** The session's DataStore outlives a test in this JVM: each test starts from an empty one. */
class FreshSession : ExternalResource() {
    override fun before() = runBlocking<Unit> {
        ApplicationProvider.getApplicationContext<Context>().dataStore.edit { it.clear() }
    }
}

/** MainActivity launched after the session is wiped. */
fun mainActivityRule() = createAndroidComposeRule<MainActivity>()

fun chain(app: AndroidComposeTestRule<*, *>): RuleChain = RuleChain.outerRule(FreshSession()).around(app)

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, millis: Long = 10_000) =
    waitUntil(millis) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
