package com.beldazo.app.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.math.BigDecimal

/** A product (stocked) or a service. */
@Entity(tableName = "items")
data class ItemEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val kind: ItemKind = ItemKind.PRODUCT,
    val name: String,
    val sku: String = "",
    val barcode: String = "",
    val hsn: String = "",
    val unit: String = "Pcs",
    val salePrice: BigDecimal = BigDecimal.ZERO,
    val purchasePrice: BigDecimal = BigDecimal.ZERO,
    val taxRatePct: BigDecimal = BigDecimal.ZERO,
    val openingStock: BigDecimal = BigDecimal.ZERO,
    @ColumnInfo(name = "stockQty") val currentStock: BigDecimal = BigDecimal.ZERO,
    val minStock: BigDecimal = BigDecimal.ZERO,
    val updatedAt: Long = System.currentTimeMillis(),
) {
    /** Stock at or below its minimum; services carry no stock and are never low. */
    fun isLowStock(): Boolean = kind == ItemKind.PRODUCT && currentStock <= minStock
}

enum class ItemKind { PRODUCT, SERVICE }
