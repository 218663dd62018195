/*
 * Records a sale by inserting the invoice header first, then its lines under the id that insert
 * returns. It then walks the same built rows to lower product stock, and finally adds the unpaid
 * amount to the party balance. Every change is paired with a ledger row. The caller is expected to
 * wrap the call in one transaction.
 */
package com.beldazo.app.data.repo

import com.beldazo.app.data.local.entity.InvoiceEntity
import com.beldazo.app.data.local.entity.InvoiceStatus
import com.beldazo.app.data.local.entity.InvoiceType
import com.beldazo.app.data.local.entity.ItemKind
import com.beldazo.app.data.local.entity.LedgerKind
import com.beldazo.app.data.local.entity.TransactionHistoryEntity
import com.beldazo.app.data.money.Money

import java.math.BigDecimal

/**
 * Saves a sale invoice with its lines, takes product stock out, updates the party balance
 * and writes the matching ledger entries. Returns the new invoice id.
 */
internal suspend fun BillingRepository.saveSaleInvoice(
    lines: List<SaleLineInput>,
    partyId: Long,
    paid: BigDecimal,
    paymentMode: String,
    notes: String,
): Long {
    require(lines.isNotEmpty()) { "Add at least one item" }
    val party = parties.get(partyId) ?: error("Party not found")
    val built = buildLines(lines)
    val number = nextNumber(InvoiceType.SALE)
    // A negative payment is clamped to zero, so it cannot raise the amount due or write a payment
    // entry. For example, with a total of 100 and a paid value of -5, the amount due stays 100.
    val paidSafe = paid.max(Money.ZERO)
    val due = Money.sub(built.total, paidSafe)
    val invoiceId = invoices.insertInvoice(
        InvoiceEntity(
            type = InvoiceType.SALE,
            number = number,
            partyId = partyId,
            subtotal = built.subtotal,
            discount = built.discount,
            tax = built.tax,
            total = built.total,
            paid = paidSafe,
            balanceDue = due,
            paymentMode = paymentMode,
            status = InvoiceStatus.SAVED,
            notes = notes,
        )
    )
    // Each row gets its invoiceId only here, because the id exists only after the header insert.
    invoices.insertLines(built.rows.map { it.copy(invoiceId = invoiceId) })

    for (row in built.rows) {
        // If an item is missing, its row is skipped, so neither stock nor the ledger changes, even
        // though its line is already saved.
        val item = items.get(row.itemId) ?: continue
        if (item.kind == ItemKind.PRODUCT) {
            // With a stock of 5 and a quantity of 3, the new stock is 2. A quantity of 6 would
            // give -1 and fail the check below.
            val newStock = Money.sub(item.currentStock, row.qty)
            // The caller's transaction rolls back the invoice, its lines and earlier rows' stock
            // changes when this throws.
            require(newStock >= Money.ZERO) { "Insufficient stock for ${item.name}" }
            items.setStock(item.id, newStock)
            invoices.insertLedger(
                TransactionHistoryEntity(
                    kind = LedgerKind.STOCK_OUT,
                    partyId = partyId,
                    invoiceId = invoiceId,
                    itemId = item.id,
                    qtyDelta = row.qty.negate(),
                    note = "Sale $number",
                )
            )
        }
    }

    // This uses the party as read at the start, so a balance of 50 plus 30 due becomes 80.
    parties.setBalance(partyId, Money.add(party.balance, due))
    invoices.insertLedger(
        TransactionHistoryEntity(
            kind = LedgerKind.SALE,
            partyId = partyId,
            invoiceId = invoiceId,
            amount = built.total,
            note = "Sale $number",
        )
    )
    // A payment entry is written only when something was actually paid.
    if (paidSafe > Money.ZERO) {
        invoices.insertLedger(
            TransactionHistoryEntity(
                kind = LedgerKind.PAYMENT_IN,
                partyId = partyId,
                invoiceId = invoiceId,
                amount = paidSafe,
                note = "Payment on $number",
            )
        )
    }
    return invoiceId
}
