package com.beldazo.app.data.local.dao

import androidx.room.Embedded
import androidx.room.Relation
import com.beldazo.app.data.local.entity.InvoiceEntity
import com.beldazo.app.data.local.entity.InvoiceItemEntity

/** Invoice header with its line items — the unit returned by [InvoiceDao.getWithLines]. */
data class InvoiceWithLines(
    @Embedded val invoice: InvoiceEntity,
    @Relation(parentColumn = "id", entityColumn = "invoiceId")
    val lines: List<InvoiceItemEntity>,
)
