package com.beldazo.app.data.local

import androidx.room.TypeConverter
import com.beldazo.app.data.money.Money
import java.math.BigDecimal

/**
 * Stores [BigDecimal] money as plain-string TEXT. Reading normalises through [Money.of].
 */
class MoneyConverters {

    /**
     * toPlainString avoids exponent form, so 1E+3 is stored as "1000".
     */
    @TypeConverter
    fun fromBigDecimal(value: BigDecimal?): String? = value?.toPlainString()

    @TypeConverter
    fun toBigDecimal(value: String?): BigDecimal = Money.of(value)
}
