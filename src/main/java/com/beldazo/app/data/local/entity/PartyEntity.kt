package com.beldazo.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.math.BigDecimal

/** A customer or supplier. A positive balance is owed to the shop, a negative one by it. */
@Entity(tableName = "parties")
data class PartyEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val kind: PartyKind = PartyKind.CUSTOMER,
    val name: String,
    val phone: String = "",
    val address: String = "",
    val city: String = "",
    val balance: BigDecimal = BigDecimal.ZERO,
    val updatedAt: Long = System.currentTimeMillis(),
)

enum class PartyKind { CUSTOMER, SUPPLIER }
