/*
 * Room table transaction_history, where a row may name a party, an invoice or an item, since all
 * three links are nullable; amount and qtyDelta both default to zero, so a row can set just one.
 */
package com.beldazo.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.math.BigDecimal

/** A ledger row: money (amount) or stock (qtyDelta) moved by a document. */
@Entity(tableName = "transaction_history")
data class TransactionHistoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val kind: LedgerKind,
    val partyId: Long? = null,
    val invoiceId: Long? = null,
    val itemId: Long? = null,
    val amount: BigDecimal = BigDecimal.ZERO,
    val qtyDelta: BigDecimal = BigDecimal.ZERO,
    val note: String = "",
    val occurredAt: Long = System.currentTimeMillis(),
)

enum class LedgerKind { SALE, PURCHASE, PAYMENT_IN, PAYMENT_OUT, STOCK_IN, STOCK_OUT }
