package com.beldazo.app.data.repo

import com.beldazo.app.data.money.Money
import java.math.BigDecimal

/**
 * Input DTO for a single sale line.
 *
 * Money fields are BigDecimal.
 */
data class SaleLineInput(
    val itemId: Long,
    val qty: BigDecimal,
    val rate: BigDecimal,
    val discount: BigDecimal = Money.ZERO,
    val taxRatePct: BigDecimal,
)
