/*
 * Records a supplier purchase in one suspend call. It checks the input, has the repository price
 * the lines, then inserts the invoice and its rows. It then raises stock and writes a ledger entry
 * for each product row. Finally it adjusts the party balance and logs the purchase. Rows and
 * ledger entries need the id returned by the invoice insert, so that insert must come first.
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
 * Save a purchase from a supplier: increases stock of product items and lowers the
 * party's balance by the unpaid amount.
 */
class SavePurchase(
    private val lines: List<SaleLineInput>,
    private val repository: BillingRepository,
    private val partyId: Long,
    private val paid: BigDecimal,
    private val paymentMode: String,
    private val notes: String?
) {
    suspend operator fun invoke(): Long {
        require(lines.isNotEmpty()) { "Add at least one item" }
        val party = repository.parties.get(partyId) ?: error("Party not found")
        val built = repository.buildLines(lines)
        val number = repository.nextNumber(InvoiceType.PURCHASE)
        // A negative payment counts as zero: with a total of 100 and paid of -5, paidClamped is 0
        // and balanceDue is 100.
        val paidClamped = paid.max(Money.ZERO)
        val balanceDue = Money.sub(built.total, paidClamped)
        val invoice = InvoiceEntity(
            type = InvoiceType.PURCHASE,
            number = number,
            partyId = partyId,
            subtotal = built.subtotal,
            discount = built.discount,
            tax = built.tax,
            total = built.total,
            paid = paidClamped,
            balanceDue = balanceDue,
            paymentMode = paymentMode,
            status = InvoiceStatus.SAVED,
            notes = notes.orEmpty()
        )
        val invoiceId = repository.invoices.insertInvoice(invoice)
        // Rows from buildLines carry no invoice id yet, so each is copied with the id just
        // returned.
        repository.invoices.insertLines(built.rows.map { it.copy(invoiceId = invoiceId) })
        for (ln in built.rows) {
            // A row whose item is no longer found is skipped, with no stock change or ledger
            // entry.
            val item = repository.items.get(ln.itemId) ?: continue
            if (item.kind == ItemKind.PRODUCT) {
                // The item is read again for each row, so repeated rows of one item add up: stock
                // 10 with rows of 3 and 2 gives 13, then 15.
                repository.items.setStock(item.id, Money.add(item.currentStock, ln.qty))
                repository.invoices.insertLedger(
                    TransactionHistoryEntity(
                        kind = LedgerKind.STOCK_IN,
                        partyId = partyId,
                        invoiceId = invoiceId,
                        itemId = item.id,
                        qtyDelta = ln.qty,
                        note = "Purchase $number"
                    )
                )
            }
        }
        // Only the unpaid part lowers the balance, using the party read at the start: balance 500
        // with 100 due gives 400.
        repository.parties.setBalance(partyId, Money.sub(party.balance, balanceDue))
        // This entry records the full total, not just balanceDue.
        repository.invoices.insertLedger(
            TransactionHistoryEntity(
                kind = LedgerKind.PURCHASE,
                partyId = partyId,
                invoiceId = invoiceId,
                amount = built.total,
                note = "Purchase $number"
            )
        )
        return invoiceId
    }
}
