/*
 * This DAO keeps the business profile as a single row with id 0. upsert replaces any existing row
 * with that key.
 */
package com.beldazo.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.beldazo.app.data.local.entity.BusinessProfileEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ProfileDao {
    /** Single business profile row (id = 0). */
    @Query("SELECT * FROM business_profile WHERE id = 0")
    fun observe(): Flow<BusinessProfileEntity?>

    /**
     * Both reads return null until a row with id 0 has been saved.
     */
    @Query("SELECT * FROM business_profile WHERE id = 0")
    suspend fun get(): BusinessProfileEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(profile: BusinessProfileEntity)
}
