package id.alsavan.app.core

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface LocalDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun put(value: CacheRecord)

    /**
     * The key column is backquoted because KEY is an SQL keyword.
     */
    @Query("SELECT * FROM CacheRecord WHERE `key` = :key LIMIT 1")
    suspend fun get(key: String): CacheRecord?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putTodo(value: TodoRecord)

    /**
     * Returns an empty list when no row matches the id and week.
     */
    @Query("SELECT * FROM TodoRecord WHERE analysisId = :id AND week = :week")
    suspend fun todos(id: Long, week: Long): List<TodoRecord>

    @Query("DELETE FROM CacheRecord WHERE `key` = :key")
    suspend fun remove(key: String)
}
