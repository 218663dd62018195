/*
 * Keeps every amount at two decimals, rounded half-up: values are parsed from text or numbers, and
 * each sum, difference and product is re-scaled after the exact operation.
 */
package com.beldazo.app.data.money

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Money arithmetic in BigDecimal.
 * Parse from strings, compute in BigDecimal, round to two decimals (HALF_UP).
 */
object Money {
    val ZERO: BigDecimal = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP)

    fun of(raw: String?): BigDecimal =
        runCatching {
            // Null, blank or unparsable text gives ZERO instead of throwing, and " 1.005 " becomes
            // 1.01.
            val t = raw?.trim()?.ifBlank { "0" } ?: "0"
            BigDecimal(t).setScale(2, RoundingMode.HALF_UP)
        }.getOrDefault(ZERO)

    fun of(n: Number): BigDecimal =
        BigDecimal(n.toString()).setScale(2, RoundingMode.HALF_UP)

    fun mul(a: BigDecimal, b: BigDecimal): BigDecimal =
        a.multiply(b).setScale(2, RoundingMode.HALF_UP)

    fun add(a: BigDecimal, b: BigDecimal): BigDecimal = a.add(b).setScale(2, RoundingMode.HALF_UP)

    fun sub(a: BigDecimal, b: BigDecimal): BigDecimal = a.subtract(b).setScale(2, RoundingMode.HALF_UP)

    /**
     * Rounds only once, at the division: 199.99 at 17 percent is 33.9983, which gives 34.00.
     */
    fun taxOn(amount: BigDecimal, ratePct: BigDecimal): BigDecimal =
        amount.multiply(ratePct).divide(BigDecimal("100"), 2, RoundingMode.HALF_UP)

    fun formatPkr(v: BigDecimal): String =
        v.setScale(2, RoundingMode.HALF_UP).toPlainString()
}
