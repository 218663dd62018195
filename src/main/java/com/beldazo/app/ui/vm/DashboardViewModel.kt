/*
 * Feeds dashboard metrics, parties and invoices from the billing repository to the UI as
 * lifecycle-scoped state, and runs session-driven side work. On creation, it switches the database
 * holder to the stored workspace, then seeds, while a second coroutine syncs periodically.
 * refreshLicense and claimFromQr call the remote API and write results to the session store,
 * reporting failures through error.
 */
package com.beldazo.app.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.beldazo.app.data.local.DatabaseHolder
import com.beldazo.app.data.local.entity.InvoiceEntity
import com.beldazo.app.data.local.entity.PartyEntity
import com.beldazo.app.data.prefs.SessionStore
import com.beldazo.app.data.remote.LinkApi
import com.beldazo.app.data.repo.BillingRepository
import com.beldazo.app.data.repo.DashboardMetrics
import com.beldazo.app.data.repo.SyncCoordinator

import java.math.BigDecimal

import javax.inject.Inject

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn

class DashboardViewModel @Inject constructor(
    private val billing: BillingRepository,
    private val session: SessionStore,
    private val api: LinkApi,
    private val holder: DatabaseHolder,
    private val sync: SyncCoordinator,
) : ViewModel() {

    /**
     * Collectors see all-zero totals and an empty list until the repository emits;
     * WhileSubscribed(5000) keeps upstream collection alive for five seconds after the last
     * subscriber leaves.
     */
    val metrics: StateFlow<DashboardMetrics> = billing.observeDashboard().stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        DashboardMetrics(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, emptyList()),
    )
    val parties: StateFlow<List<PartyEntity>> = billing.observeParties().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val invoices: StateFlow<List<InvoiceEntity>> = billing.observeInvoices().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    /**
     * Holds the latest failure message; only claimFromQr resets it to null, so a refreshLicense
     * error stays set until the next claim.
     */
    val error = MutableStateFlow<String?>(null)

    init {
        viewModelScope.launch {
            val w = session.workspace.first()
            // ensureSeeded runs only after switchTo returns for the workspace read from the
            // session.
            holder.switchTo(w)
            billing.ensureSeeded()
        }
        // Periodic background sync while the online workspace is active; failures are ignored.
        viewModelScope.launch {
            // The first attempt comes about 20 s after creation, then 45 s after each pass ends,
            // so roughly 20 s, then 65 s plus sync time.
            delay(20_000)
            while (isActive) {
                // The workspace is re-read on every pass, so leaving "online" pauses syncing
                // without ending the loop.
                if (session.workspace.first() == "online") runCatching { sync.syncNow() }
                delay(45_000)
            }
        }
    }

    fun refreshLicense() {
        viewModelScope.launch {
            try {
                val t = session.token.first()
                // A blank token skips the call and leaves error untouched.
                if (t.isNotBlank()) {
                    val s = api.sync(t)
                    session.saveSync(s.toString())
                }
            } catch (e: Throwable) { error.value = e.message }
        }
    }

    fun claimFromQr(raw: String) {
        viewModelScope.launch {
            error.value = null
            try {
                val d = session.deviceId()
                val auth = api.claimPair(raw, d)
                // trialLink true stores "trial"; otherwise "paid".
                session.saveAuth(auth.token, auth.name, auth.phone, if (auth.trialLink) "trial" else "paid")
                // A failed initial sync does not fail the pairing.
                runCatching {
                    val s = api.sync(auth.token)
                    session.saveSync(s.toString())
                }
            } catch (e: Throwable) {
                error.value = e.message
            }
        }
    }
}
