/*
 * Bundles the sale, purchase, receivable and payable amounts with the items that are low on stock
 * into one value.
 */
package com.beldazo.app.data.repo

import com.beldazo.app.data.local.entity.ItemEntity

import java.math.BigDecimal

data class DashboardMetrics(
    val sales: BigDecimal,
    val purchases: BigDecimal,
    val receivables: BigDecimal,
    val payables: BigDecimal,
    val lowStock: List<ItemEntity>,
)
