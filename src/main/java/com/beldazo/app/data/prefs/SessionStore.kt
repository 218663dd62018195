/*
 * Keeps the retail session in a Preferences DataStore: the auth token and profile, workspace mode,
 * sync payload and flags, and a device id. Every value is stored as a string, with flags written
 * as "1" or "0". Readers are Flows that map a missing key to "" or a default and emit again after
 * each edit. Writers are suspend functions that each run a single edit transaction.
 */
package com.beldazo.app.data.prefs

import android.content.Context
import android.provider.Settings
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

val Context.dataStore by preferencesDataStore(name = "retail_session")

@Singleton
class SessionStore @Inject constructor(@ApplicationContext private val context: Context) {
  object Keys {
    val token = stringPreferencesKey("token")
    val name = stringPreferencesKey("name")
    val phone = stringPreferencesKey("phone")
    val device = stringPreferencesKey("device")
    val linkType = stringPreferencesKey("link_type")
    val skipOffline = stringPreferencesKey("skip_offline")
    val syncJson = stringPreferencesKey("sync_json")
    val workspace = stringPreferencesKey("workspace")
    val storeSync = stringPreferencesKey("store_sync")
    val lastSync = stringPreferencesKey("last_sync")
  }

  val token: Flow<String> = context.dataStore.data.map { it[Keys.token] ?: "" }
  val displayName: Flow<String> = context.dataStore.data.map { it[Keys.name] ?: "" }
  val syncJson: Flow<String> = context.dataStore.data.map { it[Keys.syncJson] ?: "" }
  // True when a non-blank token is stored or offline use was skipped; for example, an empty token
  // with skip_offline "1" still gives true.
  val ready: Flow<Boolean> = context.dataStore.data.map { prefs ->
    !(prefs[Keys.token] ?: "").isBlank() || prefs[Keys.skipOffline] == "1"
  }
  /** offline | online */
  val workspace: Flow<String> = context.dataStore.data.map { prefs ->
    val v = prefs[Keys.workspace] ?: ""
    // A missing or blank value reads as "offline", so online mode exists only after
    // setWorkspace("online").
    if (v.isBlank()) "offline" else v
  }
  val storeSync: Flow<Boolean> = context.dataStore.data.map { prefs ->
    prefs[Keys.storeSync] == "1"
  }
  val lastSyncAt: Flow<String> = context.dataStore.data.map { it[Keys.lastSync] ?: "" }

  suspend fun setWorkspace(mode: String) {
    // Only the exact string "online" selects online; any other input, including "Online", is
    // stored as "offline".
    context.dataStore.edit { p -> p[Keys.workspace] = if (mode == "online") "online" else "offline" }
  }

  suspend fun setStoreSync(on: Boolean) {
    context.dataStore.edit { p -> p[Keys.storeSync] = if (on) "1" else "0" }
  }

  // Stores display text in the device locale, with day, short month name, year, hours and minutes,
  // rather than a numeric timestamp.
  suspend fun markSynced() {
    context.dataStore.edit { p ->
      p[Keys.lastSync] = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault()).format(Date())
    }
  }

  suspend fun skipOffline() {
    context.dataStore.edit { it[Keys.skipOffline] = "1" }
  }

  suspend fun saveAuth(token: String, name: String, phone: String, linkType: String) {
    // All four fields are written in one transaction, so collectors never see a new token paired
    // with old profile data.
    context.dataStore.edit { p ->
      p[Keys.token] = token
      p[Keys.name] = name
      p[Keys.phone] = phone
      p[Keys.linkType] = linkType
    }
  }

  suspend fun saveSync(json: String) {
    context.dataStore.edit { it[Keys.syncJson] = json }
  }

  suspend fun deviceId(): String {
    // Reuses the stored id when present; otherwise it falls back to ANDROID_ID, then to a random
    // UUID if that is null or blank, adds the "android-" prefix and persists the result.
    val existing = context.dataStore.data.first()[Keys.device] ?: ""
    if (existing.isNotBlank()) return existing
    val android = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    val id = android?.ifBlank { UUID.randomUUID().toString() } ?: UUID.randomUUID().toString()
    val device = "android-$id"
    context.dataStore.edit { it[Keys.device] = device }
    return device
  }

  suspend fun clear() {
    // Removes every key, including device and skip_offline, so ready turns false and deviceId has
    // to derive the id again.
    context.dataStore.edit { it.clear() }
  }
}
