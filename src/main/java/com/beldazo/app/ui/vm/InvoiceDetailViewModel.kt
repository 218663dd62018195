package com.beldazo.app.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.beldazo.app.data.local.entity.BusinessProfileEntity
import com.beldazo.app.data.repo.BillingRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class InvoiceDetailViewModel @Inject constructor(
    private val billing: BillingRepository,
) : ViewModel() {
    /**
     * Reads null until the repository emits; the upstream stays active for five seconds after the
     * last collector leaves.
     */
    val profile: StateFlow<BusinessProfileEntity?> = billing.observeProfile()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Suspends in the caller's scope; nothing here is cached.
     */
    suspend fun load(id: Long) = billing.getInvoice(id)
    suspend fun party(id: Long) = billing.getParty(id)
}
