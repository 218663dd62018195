/*
 * Records money received from a party. The amount must be positive and the party must exist before
 * anything is written. Then a PAYMENT_IN invoice is inserted, the party balance drops by the
 * amount, and a ledger row ties the two together.
 */
package com.beldazo.app.data.repo

import com.beldazo.app.data.local.entity.InvoiceEntity
import com.beldazo.app.data.local.entity.InvoiceType
import com.beldazo.app.data.local.entity.LedgerKind
import com.beldazo.app.data.local.entity.TransactionHistoryEntity
import com.beldazo.app.data.money.Money
import java.math.BigDecimal

internal suspend fun BillingRepository.recordPaymentIn(
    amount: BigDecimal,
    partyId: Long,
    mode: String,
): Long {
    require(amount > Money.ZERO) { "Amount required" }
    val p = checkNotNull(parties.get(partyId)) { "Party not found" }
    val num = nextNumber(InvoiceType.PAYMENT_IN)
    val inv =
        InvoiceEntity(
            type = InvoiceType.PAYMENT_IN,
            number = num,
            partyId = partyId,
            subtotal = amount,
            total = amount,
            balanceDue = Money.ZERO,
            paymentMode = mode,
        )
    val id = invoices.insertInvoice(inv)
    // The balance was read before the insert, so 500 minus a 200 payment leaves 300, which
    // dashboardMetrics still counts as receivable.
    parties.setBalance(partyId, Money.sub(p.balance, amount))
    invoices.insertLedger(
        TransactionHistoryEntity(
            kind = LedgerKind.PAYMENT_IN,
            partyId = partyId,
            invoiceId = id,
            amount = amount,
            note = num,
        ),
    )
    return id
}
