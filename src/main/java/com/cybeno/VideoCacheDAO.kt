/*
 * Room data access for the appcache table: looks up a cached entry by key and writes entries.
 */
package com.cybeno

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

@Dao
interface VideoCacheDAO {
    /**
     * LIKE treats % and _ in the key as wildcards, and no matching row yields null.
     */
    @Query("SELECT * FROM appcache where key LIKE :key")
    fun getVideoList(key: String): VideoCache?
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveVideoList(vararg cacheData: VideoCache)
}
