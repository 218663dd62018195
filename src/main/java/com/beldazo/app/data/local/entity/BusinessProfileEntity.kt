package com.beldazo.app.data.local.entity

/**
 * id defaults to 1, so profiles built without an explicit id all share that same id.
 */
data class BusinessProfileEntity(
    val id: Int = 1,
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
