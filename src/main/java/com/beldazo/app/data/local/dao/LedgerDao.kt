/*
 * This DAO exposes a live, newest-first ledger stream and a single-row insert.
 */
package com.beldazo.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.beldazo.app.data.local.entity.TransactionHistoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface LedgerDao {

    @Query("SELECT * FROM transaction_history ORDER BY occurredAt DESC")
    fun observeRecent(): Flow<List<TransactionHistoryEntity>>

    /**
     * With REPLACE, a row whose key already exists is deleted and written again. The new row id is
     * returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(row: TransactionHistoryEntity): Long
}
