/*
 * Exercises BillingRepository directly, without a screen, through the `database` helper, which
 * opens the named workspace's file, runs the block with the repository as receiver and closes the
 * file afterwards. Most tests call ensureSeeded first and then rely on the seeded Sample Product,
 * Walk-in Customer and business profile. They check profit-and-loss windows, discount capping,
 * ledger order and replacement, profile and barcode lookups, and how mergeRemote folds a JSON
 * export into the local book. Each `database` call opens its own holder, so a value read in one
 * call comes from what an earlier call stored in the file.
 */
package com.beldazo.app

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.beldazo.app.data.local.entity.BusinessProfileEntity
import com.beldazo.app.data.local.entity.LedgerKind
import com.beldazo.app.data.local.entity.TransactionHistoryEntity
import com.beldazo.app.data.money.Money
import com.beldazo.app.data.repo.BillingRepository
import com.beldazo.app.data.repo.SaleLineInput
import kotlinx.coroutines.flow.first
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/** Repository calls that run without a screen, against the real database. */
@RunWith(AndroidJUnit4::class)
class RepositoryTest {
    /**
     * Saves a one-line cash sale of the seeded Sample Product at its own sale price with no tax
     * and returns the new invoice id; `first { }` throws NoSuchElementException if the store was
     * not seeded.
     */
    private suspend fun BillingRepository.sell(qty: Int): Long {
        val item = observeItems().first().first { it.name == "Sample Product" }
        return saveSale(1, listOf(SaleLineInput(item.id, Money.of(qty), item.salePrice, taxRatePct = Money.ZERO)), "Cash", Money.ZERO)
    }

    @Test
    fun profitAndLossCountsSavedSalesAndPurchasesInRangeOnly() = database {
        ensureSeeded()
        val item = observeItems().first().first { it.name == "Sample Product" }
        val line = listOf(SaleLineInput(item.id, Money.of(2), Money.of(100), taxRatePct = Money.ZERO))
        // One millisecond either side of the saves, so all four calls fall inside [from, to] even
        // when the clock does not tick between them.
        val from = System.currentTimeMillis() - 1
        saveSale(1, line, "Cash", Money.ZERO)
        savePurchase(1, line, "Cash", Money.ZERO)
        saveEstimate(1, line)
        paymentIn(1, Money.of(50), "Cash")
        val to = System.currentTimeMillis() + 1
        // Both sides are 2 × 100 with zero tax = 200: the sale counts on the left and the purchase
        // on the right, while the estimate and the 50 payment-in are expected to add nothing.
        assertEquals(Money.of(200) to Money.of(200), profitAndLoss(from, to))
        // A window that ends where the first one starts holds none of the saves, so both figures
        // are zero.
        assertEquals(Money.ZERO to Money.ZERO, profitAndLoss(from - 60_000, from))
    }

    @Test
    fun discountAboveTheGrossAmountIsCutToIt() = database {
        ensureSeeded()
        val item = observeItems().first().first { it.name == "Sample Product" }
        // The 150 after the rate is the line's discount: the gross is 1 × 100 = 100, so the
        // discount is expected to be stored as 100 and the total as 0.
        val id = saveSale(1, listOf(SaleLineInput(item.id, Money.of(1), Money.of(100), Money.of(150), Money.ZERO)), "Cash", Money.ZERO)
        val inv = getInvoice(id)!!.invoice
        assertEquals(listOf(Money.of(100), Money.ZERO), listOf(inv.discount, inv.total))
    }

    @Test
    fun ledgerListsEveryRowNewestFirstAndInsertReplacesById() = database {
        val dao = holder.db().ledgerDao()
        // Rows 1 to 201 get occurredAt 1 to 201. Writing 201 rows checks that the listing returns
        // every row rather than a fixed page.
        for (i in 1..201) dao.insert(TransactionHistoryEntity(kind = LedgerKind.SALE, note = "row $i", occurredAt = i.toLong()))
        // Reusing id 1 overwrites the first row instead of adding one, so the count stays 201;
        // occurredAt 0 makes it the oldest row.
        dao.insert(TransactionHistoryEntity(id = 1, kind = LedgerKind.PAYMENT_IN, note = "replaced", occurredAt = 0))
        val rows = observeLedger().first()
        assertEquals(201, rows.size)
        assertEquals("row 201" to "replaced", rows.first().note to rows.last().note)
    }

    @Test
    fun profileItemAndBarcodeLookups() = database {
        ensureSeeded()
        // The seeded profile carries this name before anything is saved.
        assertEquals("Retail Software", observeProfile().first()?.name)
        // Saved with id 7, but the next assertion expects id 0: the profile is kept as one row
        // whatever id the caller passes.
        saveProfile(BusinessProfileEntity(id = 7, name = "Karachi Mart", phone = "021 111"))
        val profile = observeProfile().first()!!
        assertEquals(0 to "Karachi Mart", profile.id to profile.name)
        // The surrounding spaces are expected to be trimmed before the barcode is matched.
        val byCode = itemByBarcode(" 890000000001 ")!!
        assertEquals("Sample Product", byCode.name)
        assertEquals(byCode, getItem(byCode.id))
        assertNull(itemByBarcode("000"))
    }

    @Test
    fun mergeRemoteMatchesPartiesAndItemsAndSkipsKnownOrOrphanInvoices() = database {
        ensureSeeded()
        // Creates INV-00001 locally with a total of 500, so the remote INV-00001 below is a known
        // number.
        sell(1)
        val remote = JSONObject()
            .put("parties", JSONArray()
                .put(JSONObject().put("id", 10).put("name", "  WALK-IN customer "))
                .put(JSONObject().put("id", 11).put("name", "Desktop Buyer").put("kind", "SUPPLIER").put("balance", "75")))
            .put("items", JSONArray()
                .put(JSONObject().put("id", 20).put("name", "Renamed on desktop").put("sku", "SKU-001"))
                .put(JSONObject().put("id", 21).put("name", "consulting service"))
                .put(JSONObject().put("id", 22).put("name", "Desk Lamp").put("sku", "LAMP-1").put("currentStock", "4")))
            .put("invoices", JSONArray()
                .put(JSONObject().put("number", "INV-00001").put("partyId", 10).put("total", "999"))
                .put(JSONObject().put("number", "D-1").put("partyId", 99).put("total", "5"))
                .put(JSONObject().put("number", "INV-00004").put("partyId", 10).put("total", "40"))
                .put(JSONObject().put("number", "D-2").put("partyId", 11).put("total", "300").put("paid", "100")
                    .put("lines", JSONArray().put(JSONObject().put("itemId", 20).put("qty", "3").put("rate", "100")))))
        mergeRemote(remote)
        // Remote party 10 differs from the seeded Walk-in Customer only in case and spacing and is
        // expected to merge into it, so only Desktop Buyer is added.
        assertEquals(listOf("Desktop Buyer", "Walk-in Customer"), observeParties().first().map { it.name })
        // Item 20 is matched by SKU-001 to Sample Product and keeps the local name; "consulting
        // service" matches by name; only Desk Lamp is new.
        assertEquals(listOf("Consulting Service", "Desk Lamp", "Sample Product"), observeItems().first().map { it.name })
        val invoices = observeInvoices().first().associateBy { it.number }
        // D-1 names party 99, which is not in the payload, so it is dropped as an orphan.
        assertEquals(setOf("INV-00001", "INV-00004", "D-2"), invoices.keys)
        // The remote 999 is ignored because INV-00001 already exists locally.
        assertEquals(Money.of(500), invoices.getValue("INV-00001").total)
        val d2 = getInvoice(invoices.getValue("D-2").id)!!
        // D-2: a total of 300 with 100 paid leaves 200 due.
        assertEquals(Money.of(200), d2.invoice.balanceDue)
        // The remote line's itemId 20 is remapped to the local Sample Product, and its line total
        // is 3 × 100 = 300.
        assertEquals("Sample Product" to Money.of(300), d2.lines.single().let { l -> observeItems().first().first { it.id == l.itemId }.name to l.lineTotal })
        // Three sales are stored, and the next number skips the merged INV-00004.
        assertEquals("INV-00005", getInvoice(sell(1))!!.invoice.number)
    }

    @Test
    fun exportedLedgerMergedIntoTheOtherWorkspaceGivesTheSameBook() {
        // Exports the seeded offline workspace after a sale of two.
        val exported = database { ensureSeeded(); sell(2); exportLedger() }
        database("online") { mergeRemote(exported) }
        // A receiver lambda, so the same query runs against each workspace; the order of the lists
        // matters because assertEquals compares them as lists.
        val names: suspend BillingRepository.() -> List<Any> = {
            observeParties().first().map { it.name } + observeItems().first().map { it.name } + observeInvoices().first().map { it.number }
        }
        assertEquals(database { names() }, database("online") { names() })
    }
}
