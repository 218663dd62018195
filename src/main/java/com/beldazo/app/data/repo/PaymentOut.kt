/*
 * Records money paid to a party, mirroring the incoming-payment path. Validation comes first, then
 * a PAYMENT_OUT invoice is inserted and its generated id goes on the ledger row, so the ledger
 * write must follow the insert.
 */
package com.beldazo.app.data.repo

import com.beldazo.app.data.local.entity.InvoiceEntity
import com.beldazo.app.data.local.entity.InvoiceType
import com.beldazo.app.data.local.entity.LedgerKind
import com.beldazo.app.data.local.entity.TransactionHistoryEntity
import com.beldazo.app.data.money.Money
import java.math.BigDecimal

internal suspend fun BillingRepository.recordPaymentOut(
    amount: BigDecimal,
    partyId: Long,
    mode: String,
): Long {
    require(amount > Money.ZERO) { "Amount required" }
    val p = checkNotNull(parties.get(partyId)) { "Party not found" }
    val num = nextNumber(InvoiceType.PAYMENT_OUT)
    val inv =
        InvoiceEntity(
            type = InvoiceType.PAYMENT_OUT,
            number = num,
            partyId = partyId,
            subtotal = amount,
            total = amount,
            paymentMode = mode,
        )
    val id = invoices.insertInvoice(inv)
    // Paying out raises the balance, so -120 plus a 120 payment gives 0, which dashboardMetrics
    // counts as neither payable nor receivable.
    parties.setBalance(partyId, Money.add(p.balance, amount))
    invoices.insertLedger(
        TransactionHistoryEntity(
            kind = LedgerKind.PAYMENT_OUT,
            partyId = partyId,
            invoiceId = id,
            amount = amount,
            note = num,
        ),
    )
    return id
}
