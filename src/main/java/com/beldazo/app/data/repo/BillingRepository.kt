/*
 * Coordinates billing reads and writes over Room DAOs taken from DatabaseHolder. Each document
 * save (sale, purchase, estimate, payment in and out) runs inside one withTransaction block.
 * buildLines turns line inputs into rows and totals, and nextNumber assigns per-type document
 * numbers; the saves use both. Reads pass DAO flows through, combine three of them into a
 * current-month dashboard, and sum saved sales and purchases for profit and loss. exportLedger
 * writes parties, items and invoices with their lines to JSON, and mergeRemote reads that same
 * shape back, mapping exported ids to local ids before it inserts invoices.
 */
package com.beldazo.app.data.repo

import androidx.room.withTransaction
import com.beldazo.app.data.local.DatabaseHolder
import com.beldazo.app.data.local.KarobarDatabase
import com.beldazo.app.data.local.dao.InvoiceDao
import com.beldazo.app.data.local.dao.ItemDao
import com.beldazo.app.data.local.dao.LedgerDao
import com.beldazo.app.data.local.dao.PartyDao
import com.beldazo.app.data.local.dao.ProfileDao
import com.beldazo.app.data.local.entity.BusinessProfileEntity
import com.beldazo.app.data.local.entity.InvoiceEntity
import com.beldazo.app.data.local.entity.InvoiceItemEntity
import com.beldazo.app.data.local.entity.InvoiceStatus
import com.beldazo.app.data.local.entity.InvoiceType
import com.beldazo.app.data.local.entity.ItemEntity
import com.beldazo.app.data.local.entity.ItemKind
import com.beldazo.app.data.local.entity.PartyEntity
import com.beldazo.app.data.local.entity.PartyKind
import com.beldazo.app.data.money.Money
import java.math.BigDecimal
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import org.json.JSONArray
import org.json.JSONObject

/**
 * Invoice & ledger orchestration. Totals are computed here (not in UI);
 * each save runs in a single Room transaction.
 */
@Singleton
class BillingRepository @Inject constructor(
    internal val holder: DatabaseHolder,
) {
    /**
     * Each DAO getter calls holder.db() again instead of caching, so every access uses whatever
     * database the holder returns at that moment.
     */
    private fun db(): KarobarDatabase = holder.db()
    internal val parties: PartyDao get() = db().partyDao()
    internal val items: ItemDao get() = db().itemDao()
    internal val invoices: InvoiceDao get() = db().invoiceDao()
    private val ledger: LedgerDao get() = db().ledgerDao()
    private val profile: ProfileDao get() = db().profileDao()
    fun observeParties() = parties.observeAll()
    fun observeItems() = items.observeAll()
    fun observeInvoices() = invoices.observeAll()
    fun observeProfile() = profile.observe()
    fun observeLedger() = ledger.observeRecent()

    /** Current-month dashboard; recomputes when any source flow changes. */
    fun observeDashboard(): Flow<DashboardMetrics> {
        // The month range is fixed when this function is called, and every later emission of the
        // returned flow reuses it.
        val (from, to) = monthBounds()
        // combine waits until each of the three flows has emitted once, then recomputes on any
        // change from any of them.
        return combine(
            invoices.observeAll(), parties.observeAll(), items.observeAll(),
        ) { all, allParties, allItems -> dashboardMetrics(all, allParties, allItems, from, to) }
    }

    // ---- seed ----
    suspend fun ensureSeeded() {
        // The profile check runs before the party check, so a database that already has parties
        // but no profile still gets a profile row.
        if (profile.get() == null) profile.upsert(BusinessProfileEntity())
        // Only parties are checked, so the sample items are inserted only together with the first
        // party.
        if (parties.observeAll().first().isNotEmpty()) return
        parties.insert(PartyEntity(name = "Walk-in Customer", kind = PartyKind.CUSTOMER,
            phone = "03000000000", address = "Karachi", city = "Karachi"))
        items.insert(ItemEntity(name = "Sample Product", sku = "SKU-001", barcode = "890000000001",
            unit = "Pcs", salePrice = Money.of(500), purchasePrice = Money.of(350),
            taxRatePct = Money.of(17), openingStock = Money.of(20), currentStock = Money.of(20),
            minStock = Money.of(5)))
        // This service item sets no stock fields, so it takes whatever defaults ItemEntity
        // declares.
        items.insert(ItemEntity(name = "Consulting Service", sku = "SRV-001", unit = "Hr",
            kind = ItemKind.SERVICE, salePrice = Money.of(2500),
            taxRatePct = Money.of(0)))
    }

    // ---- master saves ----
    suspend fun upsertParty(party: PartyEntity): Long =
        if (party.id == 0L) parties.insert(party) else { parties.update(party.copy(updatedAt = System.currentTimeMillis())); party.id }

    /**
     * An id of 0 marks a new row: insert returns the generated id, while update stamps updatedAt
     * and returns the id passed in.
     */
    suspend fun upsertItem(item: ItemEntity): Long =
        if (item.id == 0L) items.insert(item) else { items.update(item.copy(updatedAt = System.currentTimeMillis())); item.id }

    suspend fun saveProfile(p: BusinessProfileEntity) {
        // The profile is a single row, and any id passed in is replaced by 0.
        profile.upsert(p.copy(id = 0))
    }

    // ---- transactions ----
    suspend fun saveSale(
        partyId: Long, lines: List<SaleLineInput>, paymentMode: String,
        paid: BigDecimal, notes: String = "",
    ): Long = db().withTransaction {
        // Stock, the party's balance and the ledger move with the invoice, or nothing is written.
        saveSaleInvoice(lines, partyId, paid, paymentMode, notes)
    }

    suspend fun savePurchase(
        partyId: Long, lines: List<SaleLineInput>, paymentMode: String,
        paid: BigDecimal, notes: String = "",
    ): Long = db().withTransaction {
        // SavePurchase gets the repository and runs inside this transaction, so anything it writes
        // commits or rolls back as one unit.
        SavePurchase(lines, this, partyId, paid, paymentMode, notes)()
    }

    /**
     * Writes only the invoice header and its lines: nothing is paid, balanceDue equals the total
     * and the payment mode is empty.
     */
    suspend fun saveEstimate(partyId: Long, lines: List<SaleLineInput>, notes: String = ""): Long =
        db().withTransaction {
            val built = buildLines(lines)
            val id = invoices.insertInvoice(InvoiceEntity(
                type = InvoiceType.ESTIMATE, number = nextNumber(InvoiceType.ESTIMATE),
                partyId = partyId, subtotal = built.subtotal, discount = built.discount, tax = built.tax,
                total = built.total, paid = Money.ZERO, balanceDue = built.total, paymentMode = "", status = InvoiceStatus.SAVED,
                notes = notes,
            ))
            // Rows from buildLines carry invoiceId 0, so they are copied with the generated header
            // id before insert.
            invoices.insertLines(built.rows.map { it.copy(invoiceId = id) })
            id
        }

    /**
     * Both payment functions wrap their helper in a transaction and return the helper's result.
     */
    suspend fun paymentIn(partyId: Long, amount: BigDecimal, mode: String): Long =
        db().withTransaction { recordPaymentIn(amount, partyId, mode) }

    suspend fun paymentOut(partyId: Long, amount: BigDecimal, mode: String): Long =
        db().withTransaction { recordPaymentOut(amount, partyId, mode) }

    // ---- queries ----
    suspend fun getInvoice(id: Long) = invoices.getWithLines(id)
    suspend fun getParty(id: Long) = parties.get(id)
    suspend fun getItem(id: Long) = items.get(id)
    /**
     * The code is trimmed, so surrounding whitespace does not block a match.
     */
    suspend fun itemByBarcode(code: String) = items.byBarcode(code.trim())

    /**
     * Returns the pair (sales total, purchases total) for saved invoices in the range, and the
     * caller takes the difference. For example, sales of 10000 and purchases of 6000 return
     * (10000, 6000).
     */
    suspend fun profitAndLoss(from: Long, to: Long): Pair<BigDecimal, BigDecimal> {
        // The fold starts from zero, so an empty range yields zero rather than failing.
        val sales = invoices.listSavedInRange(InvoiceType.SALE, from, to).fold(Money.ZERO) { a, i -> Money.add(a, i.total) }
        val purchases = invoices.listSavedInRange(InvoiceType.PURCHASE, from, to).fold(Money.ZERO) { a, i -> Money.add(a, i.total) }
        return sales to purchases
    }

    // ---- internals ----

    /** Next document number per type, e.g. INV-00001. */
    internal suspend fun nextNumber(type: InvoiceType): String {
        // The sequence is the count of existing rows of this type plus one, moved past numbers
        // already taken (for example by merged invoices). For example, 41 sales give INV-00042.
        // Past 99999, padStart adds no zeros and the number just grows wider.
        var n = invoices.countByType(type) + 1
        // The when must be exhaustive over the enum, so adding an InvoiceType will not compile
        // until it has a prefix here.
        val prefix = when (type) {
            InvoiceType.SALE -> "INV"
            InvoiceType.PURCHASE -> "PUR"
            InvoiceType.ESTIMATE -> "EST"
            InvoiceType.PAYMENT_IN -> "PIN"
            InvoiceType.PAYMENT_OUT -> "POUT"
        }
        // Probes forward past taken numbers. For example, with 41 sales and INV-00042 already
        // imported, n moves to 43.
        while (invoices.byNumber("$prefix-${n.toString().padStart(5, '0')}") != null) n++
        return "$prefix-${n.toString().padStart(5, '0')}"
    }

    /**
     * The first non-positive quantity or unknown item throws, and that aborts the caller's whole
     * transaction. The rate and tax rate come from the input rather than the stored item. The item
     * is read only to copy its snapshot fields.
     */
    internal suspend fun buildLines(lines: List<SaleLineInput>): BuiltLines {
        var subtotal = Money.ZERO
        var discount = Money.ZERO
        var tax = Money.ZERO
        val rows = mutableListOf<InvoiceItemEntity>()
        for (line in lines) {
            require(line.qty > Money.ZERO) { "Quantity must be positive" }
            val item = items.get(line.itemId) ?: error("Item missing")
            // The gross amount is rate times quantity before discount, for example 500 × 2 = 1000.
            val gross = Money.mul(line.rate, line.qty)
            // A negative discount is treated as zero, and one above the gross amount is cut to it.
            val disc = line.discount.max(Money.ZERO).min(gross)
            // Tax applies to the amount after discount, never below zero.
            val taxable = Money.sub(gross, disc).max(Money.ZERO)
            // The tax amount itself comes from Money.taxOn on the discounted amount.
            val taxAmt = Money.taxOn(taxable, line.taxRatePct)
            val lineTotal = Money.add(taxable, taxAmt)
            subtotal = Money.add(subtotal, gross)
            discount = Money.add(discount, disc)
            tax = Money.add(tax, taxAmt)
            // The name, hsn and unit are copied into the row, so the invoice keeps them even if
            // the item is edited later.
            rows += InvoiceItemEntity(
                invoiceId = 0L, itemId = item.id, nameSnapshot = item.name, hsn = item.hsn,
                unit = item.unit, qty = line.qty, rate = line.rate, discount = disc,
                taxRatePct = line.taxRatePct, taxAmount = taxAmt, lineTotal = lineTotal,
            )
        }
        // Subtotal plus tax minus discount equals the sum of the line totals. For example, gross
        // 1000, discount 100 and tax 153 give 1000 + 153 − 100 = 1053, which is the line's 900 +
        // 153.
        val total = Money.sub(Money.add(subtotal, tax), discount)
        return BuiltLines(rows, subtotal, discount, tax, total)
    }

    /**
     * Uses the default time zone. It returns an inclusive range from midnight on day 1 to one
     * millisecond before the first instant of the next month.
     */
    private fun monthBounds(): Pair<Long, Long> {
        val cal = Calendar.getInstance()
        cal.set(Calendar.DAY_OF_MONTH, 1)
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        val from = cal.timeInMillis
        // Adding one month rolls December over into January of the next year.
        cal.add(Calendar.MONTH, 1)
        // Subtracting 1 makes the end bound inclusive. In a 30-day month it ends on day 30 at
        // 23:59:59.999.
        return from to cal.timeInMillis - 1L
    }

    /**
     * Takes one snapshot of each list through first(). Amounts are written as plain strings, so no
     * exponent notation appears and no precision is lost to doubles. Only the fields written here
     * can be restored by mergeRemote.
     */
    suspend fun exportLedger(): JSONObject {
        val partiesList = parties.observeAll().first()
        val itemsList = items.observeAll().first()
        val invList = invoices.observeAll().first()
        val out = JSONObject()
        out.put("exportedAt", System.currentTimeMillis())
        val partiesJson = JSONArray()
        partiesList.forEach { p ->
            partiesJson.put(JSONObject().put("id", p.id).put("name", p.name).put("phone", p.phone)
                .put("address", p.address).put("kind", p.kind.name)
                .put("balance", p.balance.toPlainString()))
        }
        out.put("parties", partiesJson)
        val itemsJson = JSONArray()
        itemsList.forEach { item ->
            itemsJson.put(JSONObject().put("id", item.id).put("name", item.name).put("sku", item.sku)
                .put("barcode", item.barcode).put("unit", item.unit)
                .put("salePrice", item.salePrice.toPlainString())
                .put("purchasePrice", item.purchasePrice.toPlainString())
                .put("taxRatePct", item.taxRatePct.toPlainString())
                .put("currentStock", item.currentStock.toPlainString())
                .put("minStock", item.minStock.toPlainString()))
        }
        out.put("items", itemsJson)
        val invoicesJson = JSONArray()
        for (inv in invList) {
            // Lines are loaded with one query per invoice; a null result leaves the lines array
            // empty.
            val full = invoices.getWithLines(inv.id)
            val linesJson = JSONArray()
            full?.lines?.forEach { ln ->
                linesJson.put(JSONObject().put("itemId", ln.itemId).put("name", ln.nameSnapshot)
                    .put("qty", ln.qty.toPlainString()).put("rate", ln.rate.toPlainString())
                    .put("lineTotal", ln.lineTotal.toPlainString()))
            }
            invoicesJson.put(JSONObject().put("id", inv.id).put("type", inv.type.name)
                .put("number", inv.number).put("partyId", inv.partyId)
                .put("total", inv.total.toPlainString()).put("paid", inv.paid.toPlainString())
                .put("issuedAt", inv.issuedAt).put("lines", linesJson))
        }
        out.put("invoices", invoicesJson)
        return out
    }

    /**
     * Merges an exported ledger into the local database. Parties match by name,
     * items by SKU then name; invoices whose number already exists are skipped.
     */
    suspend fun mergeRemote(data: JSONObject) {
        // An object with no keys at all is ignored before any transaction opens.
        if (data.length() == 0) return
        db().withTransaction {
            val localParties = parties.observeAll().first()
            // The match key is the trimmed, lowercased name; if two local parties share a key,
            // associateBy keeps the last one.
            val byName = localParties.associateBy { it.name.trim().lowercase(Locale.ROOT) }
            // Maps each exported party id to a local id; invoices whose party cannot be mapped are
            // skipped later.
            val partyIdMap = mutableMapOf<Long, Long>()
            val partyArray = data.optJSONArray("parties")
            if (partyArray != null) {
                for (i in 0 until partyArray.length()) {
                    val o = partyArray.optJSONObject(i) ?: continue
                    val name = o.optString("name").trim()
                    if (name.isEmpty()) continue
                    // optLong returns 0 when the id is missing.
                    val remoteId = o.optLong("id")
                    val existing = byName[name.lowercase(Locale.ROOT)]
                    // A matched local party is kept unchanged; the exported phone, address and
                    // balance are ignored.
                    if (existing != null) {
                        partyIdMap[remoteId] = existing.id
                        continue
                    }
                    // An unknown or missing kind string falls back to CUSTOMER.
                    val kind = runCatching { PartyKind.valueOf(o.optString("kind", "CUSTOMER")) }
                        .getOrDefault(PartyKind.CUSTOMER)
                    val id = parties.insert(PartyEntity(
                        kind = kind, name = name, phone = o.optString("phone"),
                        address = o.optString("address"),
                        balance = Money.of(o.optString("balance", "0")),
                    ))
                    partyIdMap[remoteId] = id
                }
            }

            val localItems = items.observeAll().first()
            val itemByName = localItems.associateBy { it.name.trim().lowercase(Locale.ROOT) }
            // Blank SKUs are left out, so a blank exported SKU never matches a local item with a
            // blank SKU. SKU matching is exact and is tried before the case-insensitive name
            // match.
            val itemBySku = localItems.filter { it.sku.isNotBlank() }.associateBy { it.sku }
            val itemIdMap = mutableMapOf<Long, Long>()
            val itemArray = data.optJSONArray("items")
            if (itemArray != null) {
                for (i in 0 until itemArray.length()) {
                    val o = itemArray.optJSONObject(i) ?: continue
                    val name = o.optString("name").trim()
                    if (name.isEmpty()) continue
                    val sku = o.optString("sku")
                    val remoteId = o.optLong("id")
                    val existing = itemBySku[sku] ?: itemByName[name.lowercase(Locale.ROOT)]
                    if (existing != null) {
                        itemIdMap[remoteId] = existing.id
                        continue
                    }
                    // Builds a SKU when the export has none, for example "Blue Pen 2" at index 4
                    // becomes IMP-BluePen2-4. The index keeps names that share a prefix distinct
                    // within one import.
                    val newSku = sku.ifBlank { "IMP-" + name.filter { it.isLetterOrDigit() }.take(12) + "-" + i }
                    // An insert that throws yields null, so that item stays unmapped and its
                    // invoice lines use the fallback item.
                    val id = runCatching {
                        items.insert(ItemEntity(
                            name = name, sku = newSku, barcode = o.optString("barcode"),
                            unit = o.optString("unit").ifBlank { "Pcs" },
                            salePrice = Money.of(o.optString("salePrice", "0")),
                            purchasePrice = Money.of(o.optString("purchasePrice", "0")),
                            taxRatePct = Money.of(o.optString("taxRatePct", "17")),
                            currentStock = Money.of(o.optString("currentStock", "0")),
                            minStock = Money.of(o.optString("minStock", "0")),
                        ))
                    }.getOrNull()
                    if (id != null) itemIdMap[remoteId] = id
                }
            }

            // Lines whose item cannot be mapped fall back to the first local item.
            val fallbackItem = items.observeAll().first().firstOrNull()?.id
            // With no invoices array, the block returns normally and the parties and items
            // inserted above still commit.
            val invoiceArray = data.optJSONArray("invoices") ?: return@withTransaction
            for (i in 0 until invoiceArray.length()) {
                val o = invoiceArray.optJSONObject(i) ?: continue
                val number = o.optString("number")
                if (number.isBlank()) continue
                // Skipping existing numbers means merging the same export twice adds no duplicate
                // invoices.
                if (invoices.byNumber(number) != null) continue
                val partyId = partyIdMap[o.optLong("partyId")] ?: continue
                val type = runCatching { InvoiceType.valueOf(o.optString("type", "SALE")) }
                    .getOrDefault(InvoiceType.SALE)
                val total = Money.of(o.optString("total", "0"))
                val paid = Money.of(o.optString("paid", "0"))
                // Subtotal is set to the total because discount and tax are not exported. For
                // example, total 1180 and paid 500 give balanceDue 680.
                val invId = invoices.insertInvoice(InvoiceEntity(
                    type = type, number = number, partyId = partyId,
                    issuedAt = o.optLong("issuedAt", System.currentTimeMillis()),
                    subtotal = total, total = total, paid = paid, balanceDue = Money.sub(total, paid),
                ))
                // Without a lines array, the header stays inserted with no lines.
                val lines = o.optJSONArray("lines") ?: continue
                val rows = mutableListOf<InvoiceItemEntity>()
                for (j in 0 until lines.length()) {
                    val line = lines.optJSONObject(j) ?: continue
                    // Tries the mapped item, then the first local item; if there are no items at
                    // all, the line is dropped.
                    val itemId = itemIdMap[line.optLong("itemId")] ?: fallbackItem ?: continue
                    val qty = Money.of(line.optString("qty", "1"))
                    val rate = Money.of(line.optString("rate", "0"))
                    rows += InvoiceItemEntity(
                        invoiceId = invId, itemId = itemId,
                        nameSnapshot = line.optString("name").ifBlank { "Item" },
                        qty = qty, rate = rate,
                        lineTotal = Money.of(line.optString("lineTotal", Money.mul(qty, rate).toPlainString())),
                    )
                }
                if (rows.isNotEmpty()) invoices.insertLines(rows)
            }
        }
    }

    /**
     * Carries the line rows with invoiceId still 0, along with the totals the save functions copy
     * onto the invoice header.
     */
    internal data class BuiltLines(
        val rows: List<InvoiceItemEntity>,
        val subtotal: BigDecimal,
        val discount: BigDecimal,
        val tax: BigDecimal,
        val total: BigDecimal,
    )
}
