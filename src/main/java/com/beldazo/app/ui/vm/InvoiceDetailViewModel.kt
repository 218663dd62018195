/*
 * Backs an invoice screen with shared business profile state, invoice and party lookups, and a PDF
 * export that needs all three before writing.
 */
package com.beldazo.app.ui.vm

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.beldazo.app.data.local.entity.BusinessProfileEntity
import com.beldazo.app.data.repo.BillingRepository
import com.beldazo.app.pdf.InvoicePdf
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class InvoiceDetailViewModel @Inject constructor(
    private val billing: BillingRepository,
) : ViewModel() {
    /**
     * Null until the repository emits; collection stops five seconds after the last subscriber
     * leaves.
     */
    val profile: StateFlow<BusinessProfileEntity?> = billing.observeProfile()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    suspend fun load(id: Long) = billing.getInvoice(id)
    suspend fun party(id: Long) = billing.getParty(id)

    /** Writes the invoice's A4 PDF and returns its share Uri, or null when it can't be made. */
    suspend fun exportInvoicePdf(id: Long): Uri? = runCatching {
        // A missing invoice, party or profile returns null early, and getOrNull turns an exception
        // from any step into null.
        val invoice = load(id) ?: return null
        val party = party(invoice.invoice.partyId) ?: return null
        // Takes the repository's current profile instead of the StateFlow, whose value may still
        // be its initial null.
        val profile = billing.observeProfile().first() ?: return null
        InvoicePdf.write(billing.holder.context, invoice, party, profile)
    }.getOrNull()
}
