/*
 * Kinds of invoice document, and draft or saved status.
 */
package com.beldazo.app.data.local.entity

enum class InvoiceType { SALE, PURCHASE, ESTIMATE, PAYMENT_IN, PAYMENT_OUT }

enum class InvoiceStatus { DRAFT, SAVED }
