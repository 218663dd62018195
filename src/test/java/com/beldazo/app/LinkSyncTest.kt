/*
 * Robolectric tests that drive MainActivity through its UI to link the phone to a portal and sync
 * with it. Each test first calls start(), which creates a PortalStandIn with a company, phone,
 * plan, pairing code and an optional desktop ledger. Scans are answered on the activity's shadow
 * with a result intent carrying the code. Results are checked in the UI, in SessionStore and the
 * app's DataStore, and in what the portal received.
 */
package com.beldazo.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.beldazo.app.data.prefs.SessionStore
import com.beldazo.app.data.prefs.dataStore
import com.beldazo.app.ui.vm.DashboardViewModel
import com.beldazo.stubs.PortalStandIn
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class LinkSyncTest {
    private val app = mainActivityRule()

    @get:Rule val rules = chain(app)

    private lateinit var portal: PortalStandIn
    /**
     * Both are getters, so each read builds a new SessionStore and reads the current token rather
     * than a cached one.
     */
    private val session get() = SessionStore(app.activity)
    private val token get() = runBlocking { session.token.first() }

    private fun start(desktopLedger: JSONObject? = null) {
        portal = PortalStandIn("Noor Traders", "0300 7654321", "trial", "NOOR-4821", desktopLedger).pointAppHere()
    }

    /**
     * portal is lateinit, so every test must call start() before this runs, or the close throws.
     */
    @After
    fun stop() = portal.close()

    /** The camera app answers the scanner's request with [code]. */
    private fun scanReturns(code: String) {
        // Waits until the scanner's launch reaches the shadow, checks that it targets
        // CaptureActivity, then answers RESULT_OK with the code under Intents.Scan.RESULT, which
        // is where the scan result's contents are read from.
        app.await { shadowOf(app.activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(app.activity).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, request.intent.component!!.className)
        shadowOf(app.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, code))
    }

    @Test
    fun pastedCodeIsRefusedWithPortalMessageThenLinksAndStoresSession() {
        start()
        app.type("Paste qr_payload", "WRONG-0000")
        app.tap("Link desktop")
        app.waitForText("Pairing code not recognised. Show a new QR on the desktop.")
        app.onNodeWithText("Continue without linking").assertExists()
        // After a refused code the stored token stays empty.
        assertEquals("", token)

        // The same code in lower case does link, so matching does not depend on case.
        app.type("Paste qr_payload", "noor-4821")
        app.tap("Link desktop")
        app.waitForText("+ Sale")
        // The sync JSON is written after the home screen shows, so the test waits for it before
        // reading the stored preferences.
        app.await { runBlocking { session.syncJson.first() }.isNotBlank() }
        val prefs = runBlocking { app.activity.dataStore.data.first() }
        assertEquals(listOf("Noor Traders", "0300 7654321", "trial"), listOf(SessionStore.Keys.name, SessionStore.Keys.phone, SessionStore.Keys.linkType).map { prefs[it] })
        assertTrue(token.isNotBlank())
        assertEquals("trial", JSONObject(prefs[SessionStore.Keys.syncJson]!!).getJSONObject("company").getString("plan"))
    }

    @Test
    fun qrFromLinkScreenMoreAndHomeClaimsTheScannedCode() {
        start()
        app.tap("Scan QR from desktop")
        scanReturns("NOOR-4821")
        app.waitForText("+ Sale")
        // Each rescan must store a token that differs from the last one kept here, which shows
        // that every entry point claims the code again.
        val tokens = mutableListOf(token)
        app.tap("More")
        app.tap("Scan desktop QR")
        scanReturns("NOOR-4821")
        app.await { token != tokens.last() }
        app.waitForText("Sync now")
        tokens += token
        app.tap("Home")
        app.tap("Scan setup QR")
        scanReturns("NOOR-4821")
        app.await { token != tokens.last() }
        app.waitForText("+ Sale")
    }

    @Test
    fun syncNowAnswersPerWorkspaceThenMergesPullsPushesAndStores() {
        // The desktop ledger seeds one party, one item and one invoice that refers to that party.
        val desktop = JSONObject()
            .put("parties", JSONArray().put(JSONObject().put("id", 5).put("name", "Desktop Customer")))
            .put("items", JSONArray().put(JSONObject().put("id", 6).put("name", "Desk Lamp").put("sku", "LAMP-1")))
            .put("invoices", JSONArray().put(JSONObject().put("number", "D-INV-7").put("partyId", 5).put("total", "1200")))
        start(desktop)
        app.continueOffline()
        app.tap("More")
        app.tap("Sync now")
        // The offline workspace refuses to sync, and the online one refuses while no token is
        // stored.
        app.waitForText("Offline workspace — local only. Switch to Online to sync with desktop.")
        runBlocking { session.setWorkspace("online") }
        app.tap("Sync now")
        app.waitForText("Scan desktop QR first to sync the Online workspace.")
        app.tap("Scan desktop QR")
        scanReturns("NOOR-4821")
        app.await { token.isNotBlank() }
        // Turns on the online-store switch, so the sync that follows also sends a store copy.
        app.onNode(isToggleable()).performClick()
        app.tap("Sync now")
        app.waitForText("Synced with desktop / cloud + online store")
        app.onNodeWithText("Last sync: never").assertDoesNotExist()
        // The pushed online ledger must hold the desktop party, and the store copy must hold the
        // desktop invoice.
        val pushed = portal.ledger("online")!!
        assertEquals("Desktop Customer", pushed.getJSONArray("parties").getJSONObject(0).getString("name"))
        assertEquals("D-INV-7", portal.storeCopy!!.getJSONArray("invoices").getJSONObject(0).getString("number"))
        app.tap("Parties")
        app.waitForText("Desktop Customer")
    }

    @Test
    fun onlineWorkspaceSyncsTwentySecondsAfterHomeOpensThenEveryFortyFive() {
        start()
        runBlocking { session.setWorkspace("online") }
        app.type("Paste qr_payload", "NOOR-4821")
        app.tap("Link desktop")
        app.waitForText("+ Sale")
        val looper = shadowOf(Looper.getMainLooper())
        fun pushedAt() = portal.ledger("online")?.getLong("exportedAt")
        fun advance(seconds: Long) {
            looper.idleFor(Duration.ofSeconds(seconds))
            // After the clock moves, repeated idling with short sleeps lets the work that woke up
            // finish before the test checks.
            repeat(10) { app.waitForIdle(); Thread.sleep(30) }
        }
        // At 19 s after home opens nothing has been pushed yet; one more second reaches 20 s,
        // which brings the first push.
        advance(19)
        assertEquals(null, pushedAt())
        advance(1)
        app.await { pushedAt() != null }
        val first = pushedAt()
        // The loop waits again once the sync is done: its next wake-up is 45 s away.
        app.await { looper.nextScheduledTaskTime.toMillis() > SystemClock.uptimeMillis() + 40_000 }
        // At 44 s after the first push exportedAt is unchanged; the 45th second brings the next
        // push.
        advance(44)
        assertEquals(first, pushedAt())
        advance(1)
        app.await { pushedAt() != first }
    }

    @Test
    fun refreshLicenseSyncsOnlyWithStoredTokenAndKeepsRefusal() {
        start()
        app.continueOffline()
        val vm = app.viewModel<DashboardViewModel>()
        // With no stored token, refreshLicense leaves syncJson empty and sets no error.
        vm.refreshLicense()
        app.waitForIdle()
        assertEquals("" to null, runBlocking { session.syncJson.first() } to vm.error.value)

        // A stored token the portal refuses gives the expired-session error.
        runBlocking { session.saveAuth("stale-token", "Old", "0", "paid") }
        vm.refreshLicense()
        app.await { vm.error.value != null }
        assertEquals("Session expired. Link this phone again.", vm.error.value)

        // Claiming the code replaces the stale token. Once syncJson is cleared, refreshLicense
        // fills it again with the company data.
        vm.claimFromQr("NOOR-4821")
        app.await { token != "stale-token" }
        runBlocking { session.saveSync("") }
        vm.refreshLicense()
        app.await { runBlocking { session.syncJson.first() }.contains("Noor Traders") }
    }
}
