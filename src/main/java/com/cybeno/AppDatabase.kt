/*
 * Room database holding the VideoCache table, handed out as one instance per process. getInstance
 * reads the volatile field without a lock. Only when the field is null does it lock, check again
 * and build, so concurrent callers get the same instance.
 */
package com.cybeno

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context

@Database( entities = arrayOf(VideoCache::class), version = 1, exportSchema = false)
 abstract  class AppDatabase: RoomDatabase() {
    abstract fun videoCacheDAO() : VideoCacheDAO

    companion object {

        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }

        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "CybeNo.db")
                .build()

        /**
         * The next getInstance call builds a fresh database; the old instance is not closed here.
         */
        fun destroyInstance() {
            INSTANCE = null
        }
    }
}
