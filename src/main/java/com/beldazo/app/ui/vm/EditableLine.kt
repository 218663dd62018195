/*
 * Derives a line's amounts on every read, with no stored state: gross feeds taxable, taxable feeds
 * tax, and taxable plus tax gives total.
 */
package com.beldazo.app.ui.vm

import com.beldazo.app.data.local.entity.ItemEntity
import com.beldazo.app.data.money.Money
import java.math.BigDecimal

/** Pure UI line builder — values are derived locally. */
data class EditableLine(
    val item: ItemEntity,
    val qty: BigDecimal,
    val rate: BigDecimal,
    val discount: BigDecimal,
    val taxRatePct: BigDecimal,
) {
    val gross get() = Money.mul(rate, qty)
    /**
     * Floored at Money.ZERO, so a discount larger than gross cannot push taxable, and therefore
     * tax, below it.
     */
    val taxable get() = Money.sub(gross, discount).max(Money.ZERO)
    val tax get() = Money.taxOn(taxable, taxRatePct)
    val total get() = Money.add(taxable, tax)
}
