package com.beldazo.app.data.repo

import com.beldazo.app.data.local.DatabaseHolder
import com.beldazo.app.data.prefs.SessionStore
import com.beldazo.app.data.remote.LinkApi
import kotlinx.coroutines.flow.first
import javax.inject.Inject
import javax.inject.Singleton

/** Phone <-> Cloud <-> Desktop: pull and merge the remote ledger, push the local one, optionally to the online store too. */
@Singleton
class SyncCoordinator @Inject constructor(
  private val billing: BillingRepository,
  private val api: LinkApi,
  private val session: SessionStore,
  private val holder: DatabaseHolder,
) {
  suspend fun syncNow(): String {
    val token = session.token.first()
    val ws = session.workspace.first()
    // Switches the database before either early return, even offline.
    holder.switchTo(ws)
    if (ws != "online") {
      return "Offline workspace — local only. Switch to Online to sync with desktop."
    }
    if (token.isBlank()) {
      return "Scan desktop QR first to sync the Online workspace."
    }

    // A failed or empty pull is ignored and the local ledger is still pushed.
    val pulled = runCatching { api.pullLedger(token, session.deviceId(), ws) }.getOrNull()
    val remote = pulled?.optJSONObject("ledger")
    if (remote != null && remote.length() > 0) {
      runCatching { billing.mergeRemote(remote) }
    }

    // Exported after the merge so the push includes merged remote rows.
    val ledger = billing.exportLedger()
    val includeStore = session.storeSync.first()
    // Not wrapped in runCatching, so a failed push throws out of syncNow and markSynced is
    // skipped.
    api.pushLedger(token, session.deviceId(), ws, ledger, includeStore)
    runCatching { api.sync(token) }

    var msg = "Synced with desktop / cloud"
    if (includeStore) {
      // A failed store sync leaves the online store out of the message.
      if (runCatching { api.storeSync(token, session.deviceId(), ledger) }.isSuccess) msg += " + online store"
    }
    session.markSynced()
    return msg
  }
}
