/*
 * Checks the first launch with a cleared session: the link screen is shown, and "Continue without
 * linking" reaches Home with all five bottom tabs.
 */
package com.beldazo.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    private val app = mainActivityRule()

    @get:Rule val rules = chain(app)

    @Test
    fun freshStartShowsLinkScreenThenHomeWithBottomBarAfterContinue() {
        app.waitForText("Link desktop")
        app.onNodeWithText("Scan QR from desktop").assertIsDisplayed()
        app.onNodeWithText("Continue without linking").performClick()
        // "+ Sale" appears only on Home, so seeing it shows that navigation finished before the
        // tabs are checked.
        app.waitForText("+ Sale")
        for (tab in listOf("Home", "Parties", "Items", "Reports", "More")) app.onNodeWithText(tab).assertIsDisplayed()
    }
}
