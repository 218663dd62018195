package com.beldazo.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The single profile row: id defaults to 0, the row the DAO reads.
 */
@Entity(tableName = "business_profile")
data class BusinessProfileEntity(
    @PrimaryKey val id: Int = 0,
    val name: String = "Retail Software",
    val address: String = "",
    val phone: String = "0300 1234567",
    val email: String = "info@retailshop.example",
    val ntn: String = "",
    val strn: String = "",
    val bankName: String = "",
    val accountTitle: String = "",
    val accountNumber: String = "",
    val iban: String = ""
)
