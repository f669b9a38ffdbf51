/*
 * Room entity for the appcache table, where each row maps a unique string key to one string of
 * cached data.
 */
package com.cybeno

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "appcache")
data class VideoCache(
        @PrimaryKey
        @ColumnInfo(name = "key")
        val key : String,
        @ColumnInfo(name = "data")
        val data : String
)
