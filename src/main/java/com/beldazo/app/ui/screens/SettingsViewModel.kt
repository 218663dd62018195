/*
 * Exposes session settings, the active workspace, the last sync time and the party list to a
 * settings screen as StateFlows, and runs the actions that change them. Each action is launched in
 * viewModelScope. Sync and payment outcomes, or exception messages, are written to status, and
 * busy is set only while a manual sync runs.
 */
package com.beldazo.app.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.beldazo.app.data.local.DatabaseHolder
import com.beldazo.app.data.local.entity.PartyEntity
import com.beldazo.app.data.money.Money
import com.beldazo.app.data.prefs.SessionStore
import com.beldazo.app.data.repo.BillingRepository
import com.beldazo.app.data.repo.SyncCoordinator

import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class SettingsViewModel @Inject constructor(
    private val session: SessionStore,
    private val holder: DatabaseHolder,
    private val sync: SyncCoordinator,
    private val billing: BillingRepository,
) : ViewModel() {

    /**
     * Upstream collection stops 5000 ms after the last subscriber leaves. "offline", false and ""
     * are shown until the session emits.
     */
    val workspace: StateFlow<String> = session.workspace.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "offline")
    val storeSync: StateFlow<Boolean> = session.storeSync.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)
    val lastSync: StateFlow<String> = session.lastSyncAt.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")
    val parties: StateFlow<List<PartyEntity>> = billing.observeParties().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Null means there is nothing to report. An exception with no message also leaves it null.
     */
    val status = MutableStateFlow<String?>(null)
    val busy = MutableStateFlow(false)

    fun setStoreSync(on: Boolean) {
        viewModelScope.launch { session.setStoreSync(on) }
    }

    fun switchWorkspace(mode: String, restart: () -> Unit) {
        viewModelScope.launch {
            // The order matters: persist the mode, switch the database, then seed it. Restart runs
            // only after all three finish, and a thrown exception skips it.
            session.setWorkspace(mode)
            holder.switchTo(mode)
            billing.ensureSeeded()
            restart()
        }
    }

    fun syncNow() {
        viewModelScope.launch {
            busy.value = true
            // Because runCatching traps the failure, the line that clears busy still runs after an
            // exception.
            runCatching { sync.syncNow() }
                .onSuccess { status.value = it }
                .onFailure { status.value = it.message }
            busy.value = false
        }
    }

    fun payIn(party: PartyEntity, amount: String) {
        viewModelScope.launch {
            // An exception from Money.of or the repository becomes the status text. The method is
            // always "Cash".
            runCatching { billing.paymentIn(party.id, Money.of(amount), "Cash") }
                .onSuccess { status.value = "Payment-in saved" }
                .onFailure { status.value = it.message }
        }
    }

    fun payOut(party: PartyEntity, amount: String) {
        viewModelScope.launch {
            runCatching { billing.paymentOut(party.id, Money.of(amount), "Cash") }
                .onSuccess { status.value = "Payment-out saved" }
                .onFailure { status.value = it.message }
        }
    }
}
