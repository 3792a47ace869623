package id.alsavan.app.core

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class LocalDatabase_Impl : LocalDatabase() {
  private val localDao: Lazy<LocalDao> = lazy {
    LocalDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2, "3c6f2a43b21b0862cae82dead8e68ec7", "81244fd53354baed66abb44455fa4473") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `CacheRecord` (`key` TEXT NOT NULL, `json` TEXT NOT NULL, PRIMARY KEY(`key`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `TodoRecord` (`analysisId` INTEGER NOT NULL, `week` INTEGER NOT NULL, `position` INTEGER NOT NULL, `checked` INTEGER NOT NULL, PRIMARY KEY(`analysisId`, `week`, `position`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3c6f2a43b21b0862cae82dead8e68ec7')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `CacheRecord`")
        connection.execSQL("DROP TABLE IF EXISTS `TodoRecord`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsCacheRecord: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCacheRecord.put("key", TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCacheRecord.put("json", TableInfo.Column("json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCacheRecord: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCacheRecord: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCacheRecord: TableInfo = TableInfo("CacheRecord", _columnsCacheRecord, _foreignKeysCacheRecord, _indicesCacheRecord)
        val _existingCacheRecord: TableInfo = read(connection, "CacheRecord")
        if (!_infoCacheRecord.equals(_existingCacheRecord)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |CacheRecord(id.alsavan.app.core.CacheRecord).
              | Expected:
              |""".trimMargin() + _infoCacheRecord + """

              | Found:
              |""".trimMargin() + _existingCacheRecord)
        }
        val _columnsTodoRecord: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTodoRecord.put("analysisId", TableInfo.Column("analysisId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTodoRecord.put("week", TableInfo.Column("week", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTodoRecord.put("position", TableInfo.Column("position", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTodoRecord.put("checked", TableInfo.Column("checked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTodoRecord: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTodoRecord: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTodoRecord: TableInfo = TableInfo("TodoRecord", _columnsTodoRecord, _foreignKeysTodoRecord, _indicesTodoRecord)
        val _existingTodoRecord: TableInfo = read(connection, "TodoRecord")
        if (!_infoTodoRecord.equals(_existingTodoRecord)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |TodoRecord(id.alsavan.app.core.TodoRecord).
              | Expected:
              |""".trimMargin() + _infoTodoRecord + """

              | Found:
              |""".trimMargin() + _existingTodoRecord)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "CacheRecord", "TodoRecord")
  }

  public override fun clearAllTables() {
    super.performClear(false, "CacheRecord", "TodoRecord")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(LocalDao::class, LocalDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun dao(): LocalDao = localDao.value
}
