/*
 * This DAO gives access to the parties table. It offers live lists sorted by name, either all
 * parties or only chosen kinds, plus lookup by id, insert, full update, and setBalance. setBalance
 * writes an absolute balance rather than adding to the stored one.
 */
package com.beldazo.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.beldazo.app.data.local.entity.PartyEntity
import com.beldazo.app.data.local.entity.PartyKind
import kotlinx.coroutines.flow.Flow
import java.math.BigDecimal

@Dao
interface PartyDao {

    @Query("SELECT * FROM parties ORDER BY name ASC")
    fun observeAll(): Flow<List<PartyEntity>>

    /** Parties of any of [kinds], by name. */
    @Query("SELECT * FROM parties WHERE kind IN (:kinds) ORDER BY name ASC")
    fun observeByKinds(kinds: List<PartyKind>): Flow<List<PartyEntity>>

    /**
     * Returns null when no party has this id.
     */
    @Query("SELECT * FROM parties WHERE id = :id")
    suspend fun get(id: Long): PartyEntity?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(party: PartyEntity): Long

    /**
     * Overwrites every column of the row with the same primary key. It does nothing if there is no
     * such row.
     */
    @Update
    suspend fun update(party: PartyEntity)

    /** Sets a party's balance and its update time. */
    @Query("UPDATE parties SET balance = :balance, updatedAt = :now WHERE id = :id")
    suspend fun setBalance(id: Long, balance: BigDecimal, now: Long = System.currentTimeMillis())
}
