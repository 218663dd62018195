/*
 * Shares the session store's ready flow with screens as a StateFlow.
 */
package com.beldazo.app.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.beldazo.app.data.prefs.SessionStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/** Exposes the session's ready flag. */
@HiltViewModel
class SessionViewModel @Inject constructor(session: SessionStore) : ViewModel() {
    /**
     * Reads false until the upstream emits, and collection stops five seconds after the last
     * subscriber leaves.
     */
    val ready: StateFlow<Boolean> = session.ready.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)
}
