package com.beldazo.app.data.repo

import com.beldazo.app.data.local.entity.InvoiceEntity
import com.beldazo.app.data.local.entity.InvoiceStatus
import com.beldazo.app.data.local.entity.InvoiceType
import com.beldazo.app.data.local.entity.ItemEntity
import com.beldazo.app.data.local.entity.PartyEntity
import com.beldazo.app.data.money.Money
import java.math.BigDecimal

/** Dashboard metrics for [BillingRepository]. */
internal fun BillingRepository.dashboardMetrics(
    allInvoices: List<InvoiceEntity>,
    allParties: List<PartyEntity>,
    allItems: List<ItemEntity>,
    from: Long,
    to: Long,
): DashboardMetrics {
    // Only SAVED invoices issued within from..to count, and both ends of the range are inclusive.
    fun sumType(type: InvoiceType): BigDecimal =
        allInvoices.filter { it.type == type && it.status == InvoiceStatus.SAVED && it.issuedAt in from..to }
            .fold(Money.ZERO) { acc, r -> Money.add(acc, r.total) }
    val sales = sumType(InvoiceType.SALE)
    val purchases = sumType(InvoiceType.PURCHASE)
    // Positive balances add up as receivable, negative ones as payable by absolute value, and zero
    // balances count in neither. E.g. balances 300, -120, 0 give receivables 300, payables 120.
    val receivables = allParties.filter { it.balance > Money.ZERO }.fold(Money.ZERO) { acc, p -> Money.add(acc, p.balance) }
    val payables = allParties.filter { it.balance < Money.ZERO }.fold(Money.ZERO) { acc, p -> Money.add(acc, p.balance.abs()) }
    val lowStock = allItems.filter { it.isLowStock() }
    return DashboardMetrics(sales, purchases, receivables, payables, lowStock)
}
