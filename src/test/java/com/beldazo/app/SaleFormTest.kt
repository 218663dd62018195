/*
 * Drives MainActivity's sale, purchase and estimate forms with the shared tap, type and
 * waitForText helpers, then reads the database beside the app to check invoices, stock, party
 * balances and ledger rows. The expected figures rest on the seeded data: Sample Product at 500
 * with 17% tax and 20 in stock, and Consulting Service at 2500. openForm goes offline, opens the
 * form for the given kind, picks the Walk-in Customer and adds one Sample Product, which the tests
 * then edit. The chained rule clears the session before the activity launches, so each test starts
 * on the link screen.
 */
package com.beldazo.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.beldazo.app.data.local.entity.BusinessProfileEntity
import com.beldazo.app.data.local.entity.InvoiceType
import com.beldazo.app.data.local.entity.LedgerKind
import com.beldazo.app.data.money.Money
import com.beldazo.app.pdf.InvoicePdf
import kotlinx.coroutines.flow.first
import org.apache.pdfbox.pdmodel.PDDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
class SaleFormTest {
    /**
     * Applied only through `chain` below, so the session is wiped before this rule launches the
     * activity.
     */
    private val app = mainActivityRule()

    @get:Rule val rules = chain(app)

    /**
     * "sale" uses the home button; any other kind is opened from More as "New purchase" or "New
     * estimate".
     */
    private fun openForm(kind: String) {
        app.continueOffline()
        if (kind == "sale") app.tap("+ Sale") else { app.tap("More"); app.tap("New $kind") }
        app.tap("Select party")
        app.tap("Walk-in Customer (CUSTOMER)")
        app.tap("Add item")
        // Substring match because the item's label continues past the dash.
        app.tap("Sample Product —", substring = true)
    }

    @Test
    fun saleMovesStockBalanceAndLedgerThenOpensInvoice() {
        openForm("sale")
        // The same item added again: its Qty field shows the raised qty beside the line total.
        app.tap("Add item")
        app.tap("Sample Product —", substring = true)
        // Adding the same item again raises its quantity to 2: 2 × 500 × 1.17 = 1170.
        app.waitForText("Line total 1170.00")
        app.onNode(hasText("Qty") and hasSetTextAction()).assertTextContains("2.00")
        app.tap("Add item")
        app.tap("Consulting Service —", substring = true)
        // Index 0 targets the first Qty field, which is the Sample Product line, so it goes to 3
        // while the service stays at 1.
        app.type("Qty", "3")
        // 3 x 500 + 17% tax = 1755, plus 2500 of service: 4255; 1000 paid leaves 3255.
        app.waitForText("TOTAL 4255.00")
        app.type("Paid amount (PKR) — empty = fully paid", "1000")
        app.tap("Save")
        app.waitForText("Share invoice (A4 PDF)")

        database {
            val inv = observeInvoices().first().single()
            assertEquals("INV-00001", inv.number)
            // 4255 total minus the 1000 paid.
            assertEquals(Money.of(3255), inv.balanceDue)
            assertEquals(2, getInvoice(inv.id)!!.lines.size)
            // 20 in stock minus the 3 sold.
            assertEquals(Money.of(17), observeItems().first().first { it.name == "Sample Product" }.currentStock)
            // Walk-in is the only party, and its balance rises by exactly the unpaid part.
            assertEquals(Money.of(3255), observeParties().first().single().balance)
            val kinds = observeLedger().first().filter { it.invoiceId == inv.id }.map { it.kind }
            // A sale with a part payment is expected to write sale, stock-out and payment-in rows
            // against the invoice.
            assertEquals(setOf(LedgerKind.SALE, LedgerKind.STOCK_OUT, LedgerKind.PAYMENT_IN), kinds.toSet())
        }
    }

    @Test
    fun saleRefusesNoPartyAndStockShortfallWithoutSaving() {
        app.continueOffline()
        app.tap("+ Sale")
        app.tap("Add item")
        app.tap("Sample Product —", substring = true)
        // No party is chosen yet, so saving must stop with the party message.
        app.tap("Save")
        app.waitForText("Select a party")
        app.tap("Select party")
        app.tap("Walk-in Customer (CUSTOMER)")
        // 25 is more than the 20 in stock.
        app.type("Qty", "25")
        app.tap("Save")
        app.waitForText("Insufficient stock for Sample Product")
        database {
            assertTrue(observeInvoices().first().isEmpty())
            // Neither refusal stored an invoice or moved the stock.
            assertEquals(Money.of(20), observeItems().first().first { it.name == "Sample Product" }.currentStock)
        }
    }

    @Test
    fun purchaseRaisesStockAndLowersBalanceByUnpaidPart() {
        openForm("purchase")
        app.type("Qty", "4")
        // The rate is overridden, so the purchase does not use the item's sale price.
        app.type("Rate", "350")
        // 4 x 350 + 17% = 1638; 600 paid leaves 1038 owed to the supplier.
        app.type("Paid amount (PKR) — empty = fully paid", "600")
        app.tap("Save")
        app.waitForText("Share invoice (A4 PDF)")
        database {
            val inv = observeInvoices().first().single()
            assertEquals("PUR-00001", inv.number)
            // 20 in stock plus the 4 bought.
            assertEquals(Money.of(24), observeItems().first().first { it.name == "Sample Product" }.currentStock)
            assertEquals(Money.of(-1038), observeParties().first().single().balance)
        }
    }

    @Test
    fun estimateKeepsLinesWithNothingPaidAndStockUnchanged() {
        openForm("estimate")
        // A paid amount is typed to show that an estimate still stores nothing paid.
        app.type("Paid amount (PKR) — empty = fully paid", "300")
        app.tap("Save")
        app.waitForText("Share invoice (A4 PDF)")
        database {
            val inv = observeInvoices().first().single()
            assertEquals(InvoiceType.ESTIMATE, inv.type)
            assertEquals(Money.ZERO, inv.paid)
            // 1 × 500 + 17% tax = 585, and with nothing paid the whole amount stays due.
            assertEquals(Money.of(585), inv.total)
            assertEquals(inv.total, inv.balanceDue)
            assertEquals(1, getInvoice(inv.id)!!.lines.size)
            assertEquals(Money.of(20), observeItems().first().first { it.name == "Sample Product" }.currentStock)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun invoiceShareWritesPdfAndOpensChooserThroughFileProvider() {
        openForm("sale")
        app.tap("Save")
        app.tap("Share invoice (A4 PDF)")
        // Lets the looper run until the share chooser's start is recorded; peek leaves it in place
        // for the next line to take.
        app.await { shadowOf(app.activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.beldazo.app.files", uri.authority)
        val bytes = ApplicationProvider.getApplicationContext<android.content.Context>().contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        // A PDF file begins with the bytes "%PDF".
        assertEquals("%PDF", String(bytes, 0, 4))
        app.onNodeWithText("Could not generate invoice PDF.").assertDoesNotExist()
        // Forty lines leave no room for the totals on the first page: they go on a second one.
        val sale = database { getInvoice(observeInvoices().first().single().id)!! }
        val party = database { getParty(sale.invoice.partyId)!! }
        // Forty copies of the saved line with an empty default profile, written directly rather
        // than through the share button.
        val long = InvoicePdf.write(app.activity, sale.copy(lines = List(40) { sale.lines.single() }), party, BusinessProfileEntity())
        assertEquals(2, app.activity.contentResolver.openInputStream(long)!!.use { PDDocument.load(it).use { d -> d.numberOfPages } })
    }
}
