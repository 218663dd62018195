package com.beldazo.app.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.math.BigDecimal

/** One line of an invoice, with the item's name, hsn and unit as they were when it was saved. */
@Entity(tableName = "invoice_items", indices = [Index("invoiceId")])
data class InvoiceItemEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val invoiceId: Long,
    val itemId: Long,
    val nameSnapshot: String,
    val hsn: String = "",
    val unit: String = "",
    val qty: BigDecimal,
    val rate: BigDecimal,
    val discount: BigDecimal = BigDecimal.ZERO,
    val taxRatePct: BigDecimal = BigDecimal.ZERO,
    val taxAmount: BigDecimal = BigDecimal.ZERO,
    val lineTotal: BigDecimal,
)
