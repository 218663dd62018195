package com.beldazo.app.data.local

import android.content.Context
import androidx.room.Room
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Holds the workspace's Room database and rebuilds it when the workspace changes.
 *
 * Each workspace has its own database file. [switchTo] closes the old
 * instance first and builds the new one from the application context.
 */
@Singleton
class DatabaseHolder @Inject constructor(
    @ApplicationContext val context: Context,
) {
    /**
     * Volatile so callers outside the lock see the new workspace right after a switch.
     */
    @Volatile
    var workspace: String = "offline"
        private set

    @Volatile
    private var instance: KarobarDatabase = open(workspace)

    @Synchronized
    fun db(): KarobarDatabase = instance

    /** Switch to [workspace] ("online", anything else means "offline"), rebuilding the database. */
    @Synchronized
    fun switchTo(workspace: String) {
        // Any value other than "online" maps to "offline", so only two database files ever exist.
        val ws = if (workspace == "online") "online" else "offline"
        // Switching to the current workspace keeps the open instance untouched.
        if (ws == this.workspace) return
        // A failed close is ignored so the switch still completes.
        try {
            instance.close()
        } catch (e: Exception) {
        }
        this.workspace = ws
        instance = open(ws)
    }

    /**
     * A schema version change drops this workspace's data instead of failing to open.
     */
    private fun open(ws: String): KarobarDatabase =
        Room.databaseBuilder(context, KarobarDatabase::class.java, "karobar-$ws.db")
            .fallbackToDestructiveMigration()
            .build()
}
