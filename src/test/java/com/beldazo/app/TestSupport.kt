package com.beldazo.app

import android.content.Context
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.beldazo.app.data.local.DatabaseHolder
import com.beldazo.app.data.repo.BillingRepository
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.beldazo.app.data.prefs.dataStore
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain

/** The session's DataStore outlives a test in this JVM: each test starts from an empty one. */
class FreshSession : ExternalResource() {
    override fun before() = runBlocking<Unit> {
        ApplicationProvider.getApplicationContext<Context>().dataStore.edit { it.clear() }
    }
}

fun mainActivityRule() = createAndroidComposeRule<MainActivity>()

/** Wipes the session, then launches [app]'s activity. */
fun chain(app: AndroidComposeTestRule<*, *>): RuleChain = RuleChain.outerRule(FreshSession()).around(app)

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, millis: Long = 10_000) = try {
    waitUntil(millis) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
} catch (e: Throwable) {
    println(onAllNodes(isRoot()).printToString(100))
    throw e
}

/** Waits for [condition], letting the main looper run between checks (Robolectric pauses it). */
fun ComposeTestRule.await(condition: () -> Boolean) = waitUntil(10_000) { waitForIdle(); condition() }

/** From the fresh link screen to Home, which seeds the sample party and items. */
fun ComposeTestRule.continueOffline() {
    waitForText("Continue without linking")
    onNodeWithText("Continue without linking").performClick()
    waitForText("+ Sale")
    await { database { observeParties().first().isNotEmpty() } }
}

fun ComposeTestRule.tap(text: String, substring: Boolean = false) {
    waitForText(text, substring)
    // Forms scroll: a control below the fold is brought into view first.
    runCatching { onNodeWithText(text, substring).performScrollTo() }
    onNodeWithText(text, substring).performClick()
}

/** Types into the text field labelled [label] (the [index]th of that label). */
fun ComposeTestRule.type(label: String, value: String, index: Int = 0) {
    waitForText(label)
    onAllNodes(hasText(label) and hasSetTextAction())[index].performTextReplacement(value)
}

/** The app's database read beside it, as the repository reads it (the stored workspace's file). */
fun <T> database(workspace: String = "offline", block: suspend BillingRepository.() -> T): T = runBlocking {
    val holder = DatabaseHolder(ApplicationProvider.getApplicationContext())
    holder.switchTo(workspace)
    try { BillingRepository(holder).block() } finally { holder.db().close() }
}

/** A view model made by the app's own Hilt factory, in MainActivity's store under [key]. */
inline fun <reified T : ViewModel> AndroidComposeTestRule<*, MainActivity>.viewModel(key: String = T::class.java.name): T =
    ViewModelProvider(activity)[key, T::class.java]
