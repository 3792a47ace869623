/*
 * Implements LocalDao on Room's SQLite connection API. Each method runs its SQL through
 * performSuspending, whose flags choose read-only or transactional access. Two insert adapters,
 * built once in init, bind entity fields to INSERT OR REPLACE statements. Queries prepare a
 * statement, bind arguments by 1-based index, find result columns by name, step through rows and
 * close the statement in a finally block, so it is released even when reading throws.
 */
package id.alsavan.app.core

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(
    "Unchecked",
)
public class LocalDao_Impl(
    __db: RoomDatabase,
) : LocalDao {
    private val __db: RoomDatabase

    private val __insertAdapterOfCacheRecord: EntityInsertAdapter<CacheRecord>

    private val __insertAdapterOfTodoRecord: EntityInsertAdapter<TodoRecord>
    init {
        this.__db = __db
        // The column order in the SQL must match the bind indexes: key at 1, json at 2.
        this.__insertAdapterOfCacheRecord = object : EntityInsertAdapter<CacheRecord>() {
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `CacheRecord` (`key`,`json`) VALUES (?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: CacheRecord) {
                statement.bindText(1, entity.key)
                statement.bindText(2, entity.json)
            }
        }
        this.__insertAdapterOfTodoRecord = object : EntityInsertAdapter<TodoRecord>() {
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `TodoRecord` (`analysisId`,`week`,`position`,`checked`) VALUES (?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: TodoRecord) {
                statement.bindLong(1, entity.analysisId)
                statement.bindLong(2, entity.week)
                statement.bindLong(3, entity.position.toLong())
                val _tmp: Int = if (entity.checked) 1 else 0
                statement.bindLong(4, _tmp.toLong())
            }
        }
    }

    /**
     * The flags mean not read-only and inside a transaction, so the insert runs as a write
     * transaction.
     */
    public override suspend fun put(value: CacheRecord): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfCacheRecord.insert(_connection, value)
    }

    public override suspend fun putTodo(value: TodoRecord): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfTodoRecord.insert(_connection, value)
    }

    public override suspend fun get(key: String): CacheRecord? {
        val _sql: String = "SELECT * FROM CacheRecord WHERE `key` = ? LIMIT 1"
        // Read-only and outside a transaction, because a single SELECT needs neither.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, key)
                // Looks up the column by name and throws if it is absent, instead of reading the
                // wrong column.
                val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
                val _columnIndexOfJson: Int = getColumnIndexOrThrow(_stmt, "json")
                val _result: CacheRecord?
                if (_stmt.step()) {
                    val _tmpKey: String
                    _tmpKey = _stmt.getText(_columnIndexOfKey)
                    val _tmpJson: String
                    _tmpJson = _stmt.getText(_columnIndexOfJson)
                    _result = CacheRecord(_tmpKey,_tmpJson)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun todos(id: Long, week: Long): List<TodoRecord> {
        val _sql: String = "SELECT * FROM TodoRecord WHERE analysisId = ? AND week = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, id)
                _argIndex = 2
                _stmt.bindLong(_argIndex, week)
                val _columnIndexOfAnalysisId: Int = getColumnIndexOrThrow(_stmt, "analysisId")
                val _columnIndexOfWeek: Int = getColumnIndexOrThrow(_stmt, "week")
                val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
                val _columnIndexOfChecked: Int = getColumnIndexOrThrow(_stmt, "checked")
                val _result: MutableList<TodoRecord> = mutableListOf()
                // Each step yields one row; an id and week pair with no match leaves the list
                // empty.
                while (_stmt.step()) {
                    val _item: TodoRecord
                    val _tmpAnalysisId: Long
                    _tmpAnalysisId = _stmt.getLong(_columnIndexOfAnalysisId)
                    val _tmpWeek: Long
                    _tmpWeek = _stmt.getLong(_columnIndexOfWeek)
                    val _tmpPosition: Int
                    // The stored Long is narrowed back to Int, matching how position was written.
                    _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
                    val _tmpChecked: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfChecked).toInt()
                    _tmpChecked = _tmp != 0
                    _item = TodoRecord(_tmpAnalysisId,_tmpWeek,_tmpPosition,_tmpChecked)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun remove(key: String) {
        val _sql: String = "DELETE FROM CacheRecord WHERE `key` = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, key)
                // One step runs the DELETE; a key with no row deletes nothing and raises no error.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * Empty because every column maps to a String, Long, Int or 0/1 boolean, so no converter
         * is needed.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
