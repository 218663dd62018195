/*
 * These Room type converters store five entity enums as their constant names and read them back
 * with valueOf. Every enum column therefore holds text that matches a constant exactly.
 */
package com.beldazo.app.data.local

import androidx.room.TypeConverter
import com.beldazo.app.data.local.entity.InvoiceStatus
import com.beldazo.app.data.local.entity.InvoiceType
import com.beldazo.app.data.local.entity.ItemKind
import com.beldazo.app.data.local.entity.LedgerKind
import com.beldazo.app.data.local.entity.PartyKind

/** Stores enums by name. */
class EnumConverters {
    /**
     * On reading, valueOf throws IllegalArgumentException for a stored string that names no
     * constant. Renaming a constant makes older rows unreadable.
     */
    @TypeConverter fun partyKind(v: PartyKind): String = v.name
    @TypeConverter fun toPartyKind(v: String): PartyKind = PartyKind.valueOf(v)

    @TypeConverter fun itemKind(v: ItemKind): String = v.name
    @TypeConverter fun toItemKind(v: String): ItemKind = ItemKind.valueOf(v)

    @TypeConverter fun invoiceType(v: InvoiceType): String = v.name
    @TypeConverter fun toInvoiceType(v: String): InvoiceType = InvoiceType.valueOf(v)

    @TypeConverter fun invoiceStatus(v: InvoiceStatus): String = v.name
    @TypeConverter fun toInvoiceStatus(v: String): InvoiceStatus = InvoiceStatus.valueOf(v)

    @TypeConverter fun ledgerKind(v: LedgerKind): String = v.name
    @TypeConverter fun toLedgerKind(v: String): LedgerKind = LedgerKind.valueOf(v)
}
