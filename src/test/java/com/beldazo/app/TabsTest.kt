/*
 * Covers the Home, Parties, Items, Reports and More tabs, plus the workspace switch, from a
 * cleared session. Documents are saved through CreateSaleViewModel rather than the form, then the
 * screen is checked for the results. The tests check the stored state by reading the database
 * beside the app with `database`. Waits go through await, so the paused Robolectric looper runs
 * between checks and asynchronous view-model work can finish.
 */
package com.beldazo.app

import android.content.Intent
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.beldazo.app.data.local.entity.PartyEntity
import com.beldazo.app.data.local.entity.PartyKind
import com.beldazo.app.data.money.Money
import com.beldazo.app.data.prefs.SessionStore
import com.beldazo.app.ui.vm.CatalogViewModel
import com.beldazo.app.ui.vm.CreateSaleViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class TabsTest {
    private val app = mainActivityRule()

    @get:Rule val rules = chain(app)

    /**
     * Reads the stored workspace's parties through a separate repository, not the screen.
     */
    private fun parties() = database { observeParties().first() }

    /** Saves a document through the form's view model, as the form does. */
    private fun save(kind: String, party: String, item: String, qty: Int) {
        // Keyed by the kind, so a sale and a purchase in one test get separate view-model
        // instances in the activity's store.
        val vm = app.viewModel<CreateSaleViewModel>(kind)
        vm.kind.value = kind
        vm.selectParty(parties().first { it.name == party })
        val entity = database { observeItems().first().first { it.name == item } }
        vm.addItem(entity)
        vm.updateLine(0, Money.of(qty), entity.salePrice, Money.ZERO)
        vm.save()
        // save works asynchronously, so the test waits until an id is published.
        app.await { vm.savedId.value != null }
    }

    private fun card(title: String, value: String) =
        app.await { runCatching { app.onNodeWithText(title).onParent().assert(hasAnyChild(hasText(value))) }.isSuccess }

    @Test
    fun homeShowsMonthFiguresLowStockAndOpensRecentInvoice() {
        app.continueOffline()
        app.viewModel<CatalogViewModel>().saveParty(PartyEntity(name = "Ali Traders", kind = PartyKind.SUPPLIER))
        // Two parties: the seeded Walk-in Customer plus Ali Traders.
        app.await { parties().size == 2 }
        save("SALE", "Walk-in Customer", "Sample Product", 18)
        save("PURCHASE", "Ali Traders", "Consulting Service", 1)
        // 18 x 500 + 17% = 10530 sold on credit; 2500 bought on credit; 2 left of a minimum of 5.
        app.waitForText("Sample Product: 2.00")
        // Both documents were saved with nothing paid, so receivables and payables equal the sales
        // and purchase totals.
        card("Sales this month", "10530.00")
        card("Purchases this month", "2500.00")
        card("Receivables", "10530.00")
        card("Payables", "2500.00")
        app.waitForText("Walk-in Customer ·", substring = true)
        app.tap("INV-00001")
        app.waitForText("Share invoice (A4 PDF)")
    }

    @Test
    fun partiesAndItemsAreAddedAndEdited() {
        app.continueOffline()
        app.tap("Parties")
        app.tap("Add party")
        app.type("Name", "Bilal Stores")
        app.type("Phone", "0311 1111111")
        // Picks the supplier kind before saving, which then shows in the row's subtitle.
        app.tap("supplier")
        app.tap("Save")
        app.waitForText("supplier · 0311 1111111")
        // Tapping the row opens the saved party for editing, and the new phone replaces the old
        // one.
        app.tap("Bilal Stores")
        app.type("Phone", "0322 2222222")
        app.tap("Save")
        app.waitForText("supplier · 0322 2222222")
        app.onNodeWithText("Walk-in Customer").assertExists()

        app.tap("Items")
        app.tap("Add item")
        app.type("Name", "Green Tea")
        app.type("Sale price", "120")
        app.type("Stock", "30")
        app.tap("Save")
        app.waitForText("Price 120.00")
        app.tap("Green Tea")
        app.type("Sale price", "150")
        app.tap("Save")
        app.waitForText("Price 150.00")
        val tea = database { observeItems().first().single { it.name == "Green Tea" } }
        assertEquals(Money.of(30), tea.currentStock)
        // Editing the price leaves both stock figures at the first value of 30.
        assertEquals(Money.of(30), tea.openingStock)
    }

    @Test
    fun reportsListLedgerNewestFirst() {
        app.continueOffline()
        save("SALE", "Walk-in Customer", "Sample Product", 1)
        // Gives the payment a later timestamp than the sale, so the newest-first order is well
        // defined.
        Thread.sleep(5)
        app.tap("More")
        app.tap("Select party")
        app.tap("Walk-in Customer")
        app.type("Amount", "100")
        app.tap("Payment in")
        app.waitForText("Payment-in saved")
        app.tap("Reports")
        app.waitForText("PIN-00001", substring = true)
        val payment = app.onNodeWithText("PIN-00001", substring = true).getBoundsInRoot().top
        val sale = app.onAllNodesWithText("Sale INV-00001", substring = true)[0].getBoundsInRoot().top
        // A smaller top means higher on screen, so the later payment is listed above the sale.
        assertTrue(payment < sale)
        // The sale of one also writes a stock row with quantity -1.
        app.onNodeWithText("qty -1.00").assertExists()
    }

    @Test
    fun paymentsMoveThePartysBalance() {
        app.continueOffline()
        app.tap("More")
        app.tap("Payment in")
        app.tap("Select party")
        app.tap("Walk-in Customer")
        // Pressed with no amount, so the form refuses with a message and saves nothing.
        app.tap("Payment in")
        app.waitForText("Amount required")
        app.type("Amount", "500")
        app.tap("Payment in")
        app.waitForText("Payment-in saved")
        // With no sales, a 500 payment-in leaves the customer at -500.
        assertEquals(Money.of(-500), parties().single().balance)
        app.type("Amount", "200")
        app.tap("Payment out")
        app.waitForText("Payment-out saved")
        // A 200 payment-out moves the balance back up: -500 + 200 = -300.
        assertEquals(Money.of(-300), parties().single().balance)
    }

    @Test
    fun workspaceSwitchOpensTheOtherSeededDatabaseAndBack() {
        app.continueOffline()
        app.viewModel<CatalogViewModel>().saveParty(PartyEntity(name = "Offline Only"))
        app.await { parties().size == 2 }
        // Reads the stored workspace choice straight from the session.
        val session = SessionStore(app.activity)
        app.tap("More")
        for (mode in listOf("online", "offline")) {
            app.tap(mode.replaceFirstChar { it.uppercase() })
            app.await { shadowOf(app.activity).peekNextStartedActivity() != null }
            val restart = shadowOf(app.activity).nextStartedActivity
            assertEquals(MainActivity::class.java.name, restart.component!!.className)
            // The restart clears the task, so MainActivity comes back on the newly chosen
            // workspace's database.
            assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
            assertEquals(mode, runBlocking { session.workspace.first() })
        }
        val online = database("online") { observeParties().first().map { it.name } }
        // The online workspace is a separate seeded file, holding only the sample party.
        assertEquals(listOf("Walk-in Customer"), online)
        // Switching away and back keeps the offline file's own party.
        assertTrue("Offline Only" in parties().map { it.name })
    }
}
