/*
 * This DAO gives access to the items table: a name-sorted live list, lookups by id or barcode that
 * return null when nothing matches, and full or stock-only updates.
 */
package com.beldazo.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.beldazo.app.data.local.entity.ItemEntity
import kotlinx.coroutines.flow.Flow
import java.math.BigDecimal

@Dao
interface ItemDao {

    @Query("SELECT * FROM items ORDER BY name ASC")
    fun observeAll(): Flow<List<ItemEntity>>

    @Query("SELECT * FROM items WHERE id = :id")
    suspend fun get(id: Long): ItemEntity?

    /** Exact barcode lookup. */
    @Query("SELECT * FROM items WHERE barcode = :code LIMIT 1")
    suspend fun byBarcode(code: String): ItemEntity?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(item: ItemEntity): Long

    /**
     * Matches the row by primary key and overwrites every column. If no row has that key, it
     * changes nothing.
     */
    @Update
    suspend fun update(item: ItemEntity)

    /** Sets an item's stock and its update time. */
    @Query("UPDATE items SET stockQty = :stock, updatedAt = :now WHERE id = :id")
    suspend fun setStock(id: Long, stock: BigDecimal, now: Long = System.currentTimeMillis())
}
