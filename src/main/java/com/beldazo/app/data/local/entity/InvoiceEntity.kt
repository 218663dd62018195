package com.beldazo.app.data.local.entity

import java.math.BigDecimal

/**
 * Amounts are BigDecimal, so the generated equals treats 1.0 and 1.00 as different; issuedAt and
 * createdAt each read the clock separately.
 */
data class InvoiceEntity(
    val id: Long = 0,
    val type: InvoiceType,
    val number: String,
    val partyId: Long,
    val issuedAt: Long = System.currentTimeMillis(),
    val dueAt: Long? = null,
    val subtotal: BigDecimal = BigDecimal.ZERO,
    val discount: BigDecimal = BigDecimal.ZERO,
    val tax: BigDecimal = BigDecimal.ZERO,
    val total: BigDecimal = BigDecimal.ZERO,
    val paid: BigDecimal = BigDecimal.ZERO,
    val balanceDue: BigDecimal = BigDecimal.ZERO,
    val paymentMode: String = "Cash",
    val status: InvoiceStatus = InvoiceStatus.SAVED,
    val notes: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
