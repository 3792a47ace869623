package id.alsavan.app.core

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Changing either entity's columns requires raising this version.
 */
@Database(entities = [CacheRecord::class, TodoRecord::class], version = 2, exportSchema = false)
abstract class LocalDatabase : RoomDatabase() {
    abstract fun dao(): LocalDao
}
