/*
 * Exposes the repository's party, item and ledger streams to the UI as StateFlows that start as
 * empty lists, and writes parties and items back through the repository on viewModelScope. Write
 * failures are caught instead of thrown, and their message goes to the error flow.
 */
package com.beldazo.app.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.beldazo.app.data.local.entity.ItemEntity
import com.beldazo.app.data.local.entity.PartyEntity
import com.beldazo.app.data.local.entity.TransactionHistoryEntity
import com.beldazo.app.data.repo.BillingRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class CatalogViewModel @Inject constructor(
    private val billing: BillingRepository,
) : ViewModel() {

    /**
     * Upstream collection stops five seconds after the last subscriber leaves, so a quick
     * resubscribe keeps the cached list.
     */
    val parties: StateFlow<List<PartyEntity>> = billing.observeParties()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val items: StateFlow<List<ItemEntity>> = billing.observeItems()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val ledger: StateFlow<List<TransactionHistoryEntity>> = billing.observeLedger()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Holds the latest failure message; nothing here resets it, and a failure without a message
     * writes null.
     */
    val error = MutableStateFlow<String?>(null)

    fun saveParty(p: PartyEntity) {
        viewModelScope.launch {
            runCatching { billing.upsertParty(p) }.onFailure { error.value = it.message }
        }
    }

    fun saveItem(i: ItemEntity) {
        viewModelScope.launch {
            runCatching { billing.upsertItem(i) }.onFailure { error.value = it.message }
        }
    }
}
