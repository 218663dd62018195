/*
 * Pairs this device by claiming a code, then saves the auth and a best-effort sync snapshot to the
 * session, and exposes busy and error state for the screen. The skip function calls skipOffline on
 * the session instead.
 */
package com.beldazo.app.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.beldazo.app.data.prefs.SessionStore
import com.beldazo.app.data.remote.LinkApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** Claims a pairing code and stores the synced data in the session. */
@HiltViewModel
class LinkViewModel @Inject constructor(
    private val api: LinkApi,
    private val session: SessionStore,
) : ViewModel() {
    val busy = MutableStateFlow(false)
    val error = MutableStateFlow<String?>(null)

    fun claim(raw: String) {
        viewModelScope.launch {
            // Clears any earlier error first, so the screen shows only this claim's outcome.
            busy.value = true; error.value = null
            runCatching {
                val auth = api.claimPair(raw, session.deviceId())
                // Auth is saved before syncing, so a failure in sync or saveSync still leaves the
                // pairing stored and error unset.
                session.saveAuth(auth.token, auth.name, auth.phone, if (auth.trialLink) "trial" else "paid")
                // A failed sync does not fail the claim.
                runCatching {
                    val sync = api.sync(auth.token)
                    session.saveSync(sync.toString())
                }
            }.onFailure { error.value = it.message }
            busy.value = false
        }
    }

    fun skip() {
        viewModelScope.launch { session.skipOffline() }
    }
}
