/*
 * createOpenHelper wraps the builder's configuration in a RoomOpenHelper for schema version 1,
 * with an identity hash that RoomOpenHelper checks on open. A new database gets its tables from
 * createAllTables. An existing one with a matching hash opens directly, and an unconfirmed one is
 * checked column by column in onValidateSchema. onOpen hands the connection to the invalidation
 * tracker, which watches updateVersion. The DAO is created lazily, once per database instance.
 */
package ua.tallerex.dio.minipos.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room implementation of MiniPosDatabase (found by Room.databaseBuilder through its name): opens
 * the `updateVersion` table of UpdateVersion and hands out UpdateVersionDao_Impl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MiniPosDatabase_Impl extends MiniPosDatabase {
  // Volatile so the unlocked read in updateVersionDao sees a fully built DAO.
  private volatile UpdateVersionDao _updateVersionDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // configId is the primary key. Besides it, only downloadId and downloadingStatus are NOT
        // NULL; the other TEXT columns accept null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `updateVersion` (`configId` TEXT NOT NULL, `version` TEXT, `remoteVersion` TEXT, `downloadUrl` TEXT, `downloadId` INTEGER NOT NULL, `downloadingStatus` INTEGER NOT NULL, PRIMARY KEY(`configId`))");
        // room_master_table keeps the schema's identity hash in row 42, and RoomOpenHelper
        // compares it with the hash passed below when the database opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e3adddcb6e5958d3be7a4a0f6b5c1318')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when Room falls back to a destructive migration. Only updateVersion is dropped
        // here.
        _db.execSQL("DROP TABLE IF EXISTS `updateVersion`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks added on the builder and is null when none were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Set before the callbacks run, so they can already use the database through this
        // instance.
        mDatabase = _db;
        // Starts change tracking on this connection before anyone queries it.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers before migrations run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected schema must match what createAllTables creates, or validation fails.
        final HashMap<String, TableInfo.Column> _columnsUpdateVersion = new HashMap<String, TableInfo.Column>(6);
        // Position 1 marks configId as the first primary key column. The others pass 0, meaning
        // they are not part of the key.
        _columnsUpdateVersion.put("configId", new TableInfo.Column("configId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdateVersion.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdateVersion.put("remoteVersion", new TableInfo.Column("remoteVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdateVersion.put("downloadUrl", new TableInfo.Column("downloadUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdateVersion.put("downloadId", new TableInfo.Column("downloadId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdateVersion.put("downloadingStatus", new TableInfo.Column("downloadingStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUpdateVersion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUpdateVersion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUpdateVersion = new TableInfo("updateVersion", _columnsUpdateVersion, _foreignKeysUpdateVersion, _indicesUpdateVersion);
        final TableInfo _existingUpdateVersion = TableInfo.read(_db, "updateVersion");
        // A difference in columns, types, nullability or key makes the result invalid, and the
        // message lists both the expected and the found schema.
        if (! _infoUpdateVersion.equals(_existingUpdateVersion)) {
          return new RoomOpenHelper.ValidationResult(false, "updateVersion(ua.tallerex.dio.minipos.db.UpdateVersion).\n"
                  + " Expected:\n" + _infoUpdateVersion + "\n"
                  + " Found:\n" + _existingUpdateVersion);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e3adddcb6e5958d3be7a4a0f6b5c1318");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the builder decides the SQLite implementation; this class only supplies the
    // name and the callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only updateVersion is tracked, so observers hear only of changes to that table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "updateVersion");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction. endTransaction in finally rolls it back if the delete
      // threw.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `updateVersion`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint writes the log into the main file before space is reclaimed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UpdateVersionDao updateVersionDao() {
    // Double-checked locking: the fast path reads without the lock, and the lock ensures only one
    // DAO is made.
    if (_updateVersionDao != null) {
      return _updateVersionDao;
    } else {
      synchronized(this) {
        if(_updateVersionDao == null) {
          _updateVersionDao = new UpdateVersionDao_Impl(this);
        }
        return _updateVersionDao;
      }
    }
  }
}
