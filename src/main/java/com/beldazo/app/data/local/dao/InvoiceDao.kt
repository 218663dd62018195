/*
 * This DAO reads and writes invoice headers, their line items and the ledger rows written
 * alongside them. Only byNumber and listSavedInRange skip drafts, and all three inserts abort on a
 * key conflict. listSavedInRange has a half-open range: with from = 1000 and to = 2000, a
 * createdAt of 1000 is included and one of 2000 is not.
 */
package com.beldazo.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.beldazo.app.data.local.entity.InvoiceEntity
import com.beldazo.app.data.local.entity.InvoiceItemEntity
import com.beldazo.app.data.local.entity.InvoiceType
import com.beldazo.app.data.local.entity.TransactionHistoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface InvoiceDao {

    @Transaction
    @Query("SELECT * FROM invoices ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<InvoiceEntity>>

    /** Number of invoices of [type]. */
    @Query("SELECT COUNT(*) FROM invoices WHERE type = :type")
    suspend fun countByType(type: InvoiceType): Int

    /**
     * Running it as a transaction reads the header and its lines from one snapshot. It returns
     * null when no invoice has this id.
     */
    @Transaction
    @Query("SELECT * FROM invoices WHERE id = :id")
    suspend fun getWithLines(id: Long): InvoiceWithLines?

    /** Saved (non-draft) invoice header by document number. */
    @Query("SELECT * FROM invoices WHERE invoiceNumber = :number AND isDraft = 0 LIMIT 1")
    suspend fun byNumber(number: String): InvoiceEntity?

    /** Saved (non-draft) invoices of [type] created in `[from, to)`, oldest first. */
    @Query("SELECT * FROM invoices WHERE type = :type AND isDraft = 0 AND createdAt >= :from AND createdAt < :to ORDER BY createdAt ASC")
    suspend fun listSavedInRange(type: InvoiceType, from: Long, to: Long): List<InvoiceEntity>

    /**
     * Returns the new row id. On a conflict, ABORT throws and writes nothing.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertInvoice(invoice: InvoiceEntity): Long

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertLines(lines: List<InvoiceItemEntity>)

    /**
     * Unlike LedgerDao.insert, which replaces, an existing key here throws.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertLedger(row: TransactionHistoryEntity): Long
}
