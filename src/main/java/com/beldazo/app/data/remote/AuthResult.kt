/*
 * Holds the token, user name, phone and trialLink flag that a pair claim returns.
 */
package com.beldazo.app.data.remote

data class AuthResult(
    val token: String,
    val name: String,
    val phone: String,
    val trialLink: Boolean,
)
