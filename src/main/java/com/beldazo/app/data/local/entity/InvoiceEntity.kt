/*
 * Maps one invoice to a row of the Room table "invoices", holding its type, party, issue and due
 * dates, BigDecimal money amounts, payment mode, status and draft flag.
 */
package com.beldazo.app.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.math.BigDecimal

/**
 * With the default id of 0, Room assigns a new id on insert. The number property is stored in the
 * column "invoiceNumber". Both timestamps default to the clock time at construction.
 */
@Entity(tableName = "invoices")
data class InvoiceEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val type: InvoiceType,
    @ColumnInfo(name = "invoiceNumber") val number: String,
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
    val createdAt: Long = System.currentTimeMillis(),
    val isDraft: Boolean = false,
)
