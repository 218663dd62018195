/*
 * This Room database declares six entity tables, registers the money and enum converters for all
 * of them, and exposes one DAO per area. DatabaseHolder opens one instance per workspace file.
 */
package com.beldazo.app.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.beldazo.app.data.local.dao.InvoiceDao
import com.beldazo.app.data.local.dao.ItemDao
import com.beldazo.app.data.local.dao.LedgerDao
import com.beldazo.app.data.local.dao.LedgerDao_Impl
import com.beldazo.app.data.local.dao.PartyDao
import com.beldazo.app.data.local.dao.ProfileDao
import com.beldazo.app.data.local.entity.BusinessProfileEntity
import com.beldazo.app.data.local.entity.InvoiceEntity
import com.beldazo.app.data.local.entity.InvoiceItemEntity
import com.beldazo.app.data.local.entity.ItemEntity
import com.beldazo.app.data.local.entity.PartyEntity
import com.beldazo.app.data.local.entity.TransactionHistoryEntity

/**
 * At version 1 with a schema export, any entity change needs a version bump. DatabaseHolder builds
 * with destructive fallback, so a mismatch wipes the workspace's data instead of migrating it.
 */
@Database(
    entities = [
        PartyEntity::class,
        ItemEntity::class,
        InvoiceEntity::class,
        InvoiceItemEntity::class,
        TransactionHistoryEntity::class,
        BusinessProfileEntity::class,
    ],
    version = 1,
    exportSchema = true,
)
/**
 * Converters declared here apply to every entity column and every DAO query parameter in this
 * database.
 */
@TypeConverters(MoneyConverters::class, EnumConverters::class)
abstract class KarobarDatabase : RoomDatabase() {
    abstract fun partyDao(): PartyDao
    abstract fun itemDao(): ItemDao
    abstract fun invoiceDao(): InvoiceDao
    // LedgerDao_Impl is the project's own; Room generates the other DAOs.
    open fun ledgerDao(): LedgerDao = LedgerDao_Impl(this)
    abstract fun profileDao(): ProfileDao
}
