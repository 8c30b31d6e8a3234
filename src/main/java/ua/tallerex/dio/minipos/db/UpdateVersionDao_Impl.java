/*
 * Stores and reads rows of the updateVersion table as UpdateVersion objects through a Room
 * database. Writes go through three statement adapters built once in the constructor, and each
 * write runs in its own transaction. Each read acquires a pooled RoomSQLiteQuery, binds its
 * arguments, runs it with DBUtil.query and maps each cursor row into a new UpdateVersion. The
 * cursor is closed and the statement released in finally on every read. Many queries share the
 * filter version <> remoteVersion and remoteVersion <> ''. Single-row reads return null when
 * nothing matches, and list reads return an empty list.
 */
package ua.tallerex.dio.minipos.db;

import android.annotation.SuppressLint;
import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * The Room helpers DBUtil and CursorUtil are restricted library API, so lint would flag their use
 * here without this suppression.
 */
@SuppressLint("RestrictedApi")
@SuppressWarnings({"unchecked", "deprecation"})
public final class UpdateVersionDao_Impl implements UpdateVersionDao {
  // The one database handle shared by all three adapters and every query, and the target of the
  // transaction calls in the write methods.
  private final RoomDatabase __db;

  // Its statement uses INSERT OR ABORT, so a constraint violation aborts the statement and throws
  // instead of replacing or skipping the existing row.
  private final EntityInsertionAdapter<UpdateVersion> __insertionAdapterOfUpdateVersion;

  // Deletes by configId alone, so every other field of the passed object is ignored.
  private final EntityDeletionOrUpdateAdapter<UpdateVersion> __deletionAdapterOfUpdateVersion;

  // Rewrites all six columns of the row whose configId equals the passed object's configId.
  private final EntityDeletionOrUpdateAdapter<UpdateVersion> __updateAdapterOfUpdateVersion;

  // Each adapter is created once and keeps the database reference, so the same compiled statement
  // can be reused by every later insert, delete or update.
  public UpdateVersionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUpdateVersion = new EntityInsertionAdapter<UpdateVersion>(__db) {
      @Override
      public String createQuery() {
        // The six placeholders follow this column order, and bind() must fill indices 1 to 6 in
        // the same order. Changing one without the other puts values into the wrong columns.
        return "INSERT OR ABORT INTO `updateVersion` (`configId`,`version`,`remoteVersion`,`downloadUrl`,`downloadId`,`downloadingStatus`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UpdateVersion value) {
        // Each String field is checked for null and bound with bindNull, because bindString cannot
        // take a null value.
        if (value.getConfigId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getConfigId());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getVersion());
        }
        if (value.getRemoteVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRemoteVersion());
        }
        if (value.getDownloadUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDownloadUrl());
        }
        // downloadId and downloadingStatus come from primitive getters, so they are always bound
        // as numbers and never as NULL. The int status is widened to long for bindLong.
        stmt.bindLong(5, value.getDownloadId());
        stmt.bindLong(6, value.getDownloadingStatus());
      }
    };
    this.__deletionAdapterOfUpdateVersion = new EntityDeletionOrUpdateAdapter<UpdateVersion>(__db) {
      @Override
      public String createQuery() {
        // In SQL, configId = NULL is never true, so an object with a null configId deletes
        // nothing.
        return "DELETE FROM `updateVersion` WHERE `configId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UpdateVersion value) {
        // Only placeholder 1 exists in this statement, so only the key is bound.
        if (value.getConfigId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getConfigId());
        }
      }
    };
    this.__updateAdapterOfUpdateVersion = new EntityDeletionOrUpdateAdapter<UpdateVersion>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 6 are the new values, and placeholder 7 is the WHERE key. Both come
        // from getConfigId, so this path can never change a row's configId. A null configId
        // matches no row.
        return "UPDATE OR ABORT `updateVersion` SET `configId` = ?,`version` = ?,`remoteVersion` = ?,`downloadUrl` = ?,`downloadId` = ?,`downloadingStatus` = ? WHERE `configId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UpdateVersion value) {
        // Indices 1 to 6 are bound in the same order as the insert adapter.
        if (value.getConfigId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getConfigId());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getVersion());
        }
        if (value.getRemoteVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRemoteVersion());
        }
        if (value.getDownloadUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDownloadUrl());
        }
        stmt.bindLong(5, value.getDownloadId());
        stmt.bindLong(6, value.getDownloadingStatus());
        // The key is bound a second time at index 7 for the WHERE clause.
        if (value.getConfigId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getConfigId());
        }
      }
    };
  }

  // Returns the row id that SQLite assigns to the inserted row. A constraint failure throws out of
  // the try block before the commit.
  @Override
  public long insert(final UpdateVersion updateVersion) {
    // Throws if this blocking call is made inside a suspending Room transaction, where blocking
    // calls are not allowed.
    __db.assertNotSuspendingTransaction();
    // The insert runs inside an explicit transaction so that it commits or rolls back as one unit.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfUpdateVersion.insertAndReturnId(updateVersion);
      // Marks the transaction for commit. It is reached only when the insert did not throw, so a
      // failure leaves it unmarked and the insert is rolled back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Must run on every path. Without it the transaction stays open and holds the database.
      __db.endTransaction();
    }
  }

  // Removes the row with the same configId. If no row matches, nothing changes and no error is
  // raised.
  @Override
  public void delete(final UpdateVersion updateVersion) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the bound DELETE and returns the number of affected rows, which this method
      // discards.
      __deletionAdapterOfUpdateVersion.handle(updateVersion);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites the stored row that has the same configId. A missing row is not an error: zero rows
  // change and nothing signals it.
  @Override
  public void update(final UpdateVersion updateVersion) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count from handle is discarded, so callers cannot tell whether a row was
      // matched.
      __updateAdapterOfUpdateVersion.handle(updateVersion);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the first row whose configId equals the argument, or null. With no ORDER BY, which row
  // comes first is not defined if several rows share a configId.
  @Override
  public UpdateVersion getUpdateVersion(final String configId) {
    final String _sql = "SELECT * from updateVersion WHERE configId = ?";
    // Takes a statement from Room's pool with one argument slot. release() in finally returns it
    // to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, and configId = NULL never matches, so a null configId always
    // yields null.
    if (configId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, configId);
    }
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory, and null means no cancellation signal is
    // used.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name and throw if a column is missing. Renaming a column
      // in the table breaks every read here.
      final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "configId");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfRemoteVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteVersion");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfDownloadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadingStatus");
      final UpdateVersion _result;
      // moveToFirst is false on an empty result, which is the only path to a null return.
      if (_cursor.moveToFirst()) {
        final String _tmpConfigId;
        if (_cursor.isNull(_cursorIndexOfConfigId)) {
          _tmpConfigId = null;
        } else {
          _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
        }
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpRemoteVersion;
        if (_cursor.isNull(_cursorIndexOfRemoteVersion)) {
          _tmpRemoteVersion = null;
        } else {
          _tmpRemoteVersion = _cursor.getString(_cursorIndexOfRemoteVersion);
        }
        final String _tmpDownloadUrl;
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _tmpDownloadUrl = null;
        } else {
          _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        // downloadId and downloadingStatus are read straight into primitives without a null check,
        // unlike the String columns.
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        final int _tmpDownloadingStatus;
        _tmpDownloadingStatus = _cursor.getInt(_cursorIndexOfDownloadingStatus);
        _result = new UpdateVersion(_tmpConfigId,_tmpVersion,_tmpRemoteVersion,_tmpDownloadUrl,_tmpDownloadId,_tmpDownloadingStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists rows where version and remoteVersion differ, remoteVersion is not empty and downloadUrl
  // is not empty. Example: version "1.0", remoteVersion "1.1" and a non-empty url are included.
  // The same row with remoteVersion '' or downloadUrl '' is excluded.
  @Override
  public List<UpdateVersion> getDiffVersion() {
    // Any comparison with NULL is not true in SQL, so a row whose version, remoteVersion or
    // downloadUrl is NULL never appears here.
    final String _sql = "SELECT * from updateVersion WHERE version <> remoteVersion and remoteVersion <> '' and downloadUrl <> '' ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "configId");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfRemoteVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteVersion");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfDownloadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadingStatus");
      // The list is pre-sized to the cursor's row count, so it does not grow while rows are added.
      final List<UpdateVersion> _result = new ArrayList<UpdateVersion>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once and
      // ends at false.
      while (_cursor.moveToNext()) {
        final UpdateVersion _item;
        final String _tmpConfigId;
        if (_cursor.isNull(_cursorIndexOfConfigId)) {
          _tmpConfigId = null;
        } else {
          _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
        }
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpRemoteVersion;
        if (_cursor.isNull(_cursorIndexOfRemoteVersion)) {
          _tmpRemoteVersion = null;
        } else {
          _tmpRemoteVersion = _cursor.getString(_cursorIndexOfRemoteVersion);
        }
        final String _tmpDownloadUrl;
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _tmpDownloadUrl = null;
        } else {
          _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        final int _tmpDownloadingStatus;
        _tmpDownloadingStatus = _cursor.getInt(_cursorIndexOfDownloadingStatus);
        _item = new UpdateVersion(_tmpConfigId,_tmpVersion,_tmpRemoteVersion,_tmpDownloadUrl,_tmpDownloadId,_tmpDownloadingStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Selects rows with differing, non-empty remote versions whose downloadingStatus is not equal to
  // status. Unlike getDiffVersion, it does not check downloadUrl. Its SQL is the same as in
  // getVersionsForDownload.
  @Override
  public List<UpdateVersion> getFullDownloadsCompleted(final int status) {
    final String _sql = "SELECT * from updateVersion WHERE version <> remoteVersion and remoteVersion <> '' and downloadingStatus <> ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The status is bound as a number, so it is compared numerically with the stored
    // downloadingStatus.
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "configId");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfRemoteVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteVersion");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfDownloadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadingStatus");
      final List<UpdateVersion> _result = new ArrayList<UpdateVersion>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UpdateVersion _item;
        final String _tmpConfigId;
        if (_cursor.isNull(_cursorIndexOfConfigId)) {
          _tmpConfigId = null;
        } else {
          _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
        }
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpRemoteVersion;
        if (_cursor.isNull(_cursorIndexOfRemoteVersion)) {
          _tmpRemoteVersion = null;
        } else {
          _tmpRemoteVersion = _cursor.getString(_cursorIndexOfRemoteVersion);
        }
        final String _tmpDownloadUrl;
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _tmpDownloadUrl = null;
        } else {
          _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        final int _tmpDownloadingStatus;
        _tmpDownloadingStatus = _cursor.getInt(_cursorIndexOfDownloadingStatus);
        _item = new UpdateVersion(_tmpConfigId,_tmpVersion,_tmpRemoteVersion,_tmpDownloadUrl,_tmpDownloadId,_tmpDownloadingStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose downloadingStatus equals the argument, with no version or url filter.
  // A status no row has yields an empty list.
  @Override
  public List<UpdateVersion> getDownloadedForStatus(final int downloadStatus) {
    final String _sql = "SELECT * from updateVersion WHERE downloadingStatus =  ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int argument is widened to long for binding.
    _statement.bindLong(_argIndex, downloadStatus);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "configId");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfRemoteVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteVersion");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfDownloadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadingStatus");
      final List<UpdateVersion> _result = new ArrayList<UpdateVersion>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UpdateVersion _item;
        final String _tmpConfigId;
        if (_cursor.isNull(_cursorIndexOfConfigId)) {
          _tmpConfigId = null;
        } else {
          _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
        }
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpRemoteVersion;
        if (_cursor.isNull(_cursorIndexOfRemoteVersion)) {
          _tmpRemoteVersion = null;
        } else {
          _tmpRemoteVersion = _cursor.getString(_cursorIndexOfRemoteVersion);
        }
        final String _tmpDownloadUrl;
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _tmpDownloadUrl = null;
        } else {
          _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        final int _tmpDownloadingStatus;
        _tmpDownloadingStatus = _cursor.getInt(_cursorIndexOfDownloadingStatus);
        _item = new UpdateVersion(_tmpConfigId,_tmpVersion,_tmpRemoteVersion,_tmpDownloadUrl,_tmpDownloadId,_tmpDownloadingStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns at most one pending row, the one with the smallest downloadId among rows whose status
  // differs from downloadStatus. Example: candidates with downloadId 7 and 3 give the row with 3.
  @Override
  public UpdateVersion getVersionForDownload(final int downloadStatus) {
    // LIMIT 1 makes moveToFirst the only row check needed. Rows tied on downloadId come back in no
    // defined order.
    final String _sql = "SELECT * from updateVersion WHERE version <> remoteVersion and remoteVersion <> '' and downloadingStatus <> ? ORDER BY  downloadId ASC LIMIT 1 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, downloadStatus);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "configId");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfRemoteVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteVersion");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfDownloadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadingStatus");
      final UpdateVersion _result;
      if (_cursor.moveToFirst()) {
        final String _tmpConfigId;
        if (_cursor.isNull(_cursorIndexOfConfigId)) {
          _tmpConfigId = null;
        } else {
          _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
        }
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpRemoteVersion;
        if (_cursor.isNull(_cursorIndexOfRemoteVersion)) {
          _tmpRemoteVersion = null;
        } else {
          _tmpRemoteVersion = _cursor.getString(_cursorIndexOfRemoteVersion);
        }
        final String _tmpDownloadUrl;
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _tmpDownloadUrl = null;
        } else {
          _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        final int _tmpDownloadingStatus;
        _tmpDownloadingStatus = _cursor.getInt(_cursorIndexOfDownloadingStatus);
        _result = new UpdateVersion(_tmpConfigId,_tmpVersion,_tmpRemoteVersion,_tmpDownloadUrl,_tmpDownloadId,_tmpDownloadingStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns all rows that getVersionForDownload would choose from, unordered. Callers get an empty
  // list when no pending rows exist.
  @Override
  public List<UpdateVersion> getVersionsForDownload(final int downloadStatus) {
    final String _sql = "SELECT * from updateVersion WHERE version <> remoteVersion and remoteVersion <> '' and downloadingStatus <> ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, downloadStatus);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "configId");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfRemoteVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteVersion");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfDownloadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadingStatus");
      final List<UpdateVersion> _result = new ArrayList<UpdateVersion>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UpdateVersion _item;
        final String _tmpConfigId;
        if (_cursor.isNull(_cursorIndexOfConfigId)) {
          _tmpConfigId = null;
        } else {
          _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
        }
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpRemoteVersion;
        if (_cursor.isNull(_cursorIndexOfRemoteVersion)) {
          _tmpRemoteVersion = null;
        } else {
          _tmpRemoteVersion = _cursor.getString(_cursorIndexOfRemoteVersion);
        }
        final String _tmpDownloadUrl;
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _tmpDownloadUrl = null;
        } else {
          _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        final int _tmpDownloadingStatus;
        _tmpDownloadingStatus = _cursor.getInt(_cursorIndexOfDownloadingStatus);
        _item = new UpdateVersion(_tmpConfigId,_tmpVersion,_tmpRemoteVersion,_tmpDownloadUrl,_tmpDownloadId,_tmpDownloadingStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns one row whose downloadId or downloadUrl matches. The OR means a match on either field
  // is enough. If several rows match, the one returned is not defined, because the query has no
  // ORDER BY.
  @Override
  public UpdateVersion getDownloadStatus(final long downloadId, final String downloadUrl) {
    final String _sql = "SELECT * from updateVersion WHERE downloadId = ? OR downloadUrl = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The id is bound to slot 1 and the url to slot 2, following the order of the placeholders in
    // the SQL.
    _statement.bindLong(_argIndex, downloadId);
    _argIndex = 2;
    // A null url binds NULL, so only the downloadId half of the OR can match.
    if (downloadUrl == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, downloadUrl);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "configId");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfRemoteVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteVersion");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfDownloadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadingStatus");
      final UpdateVersion _result;
      if (_cursor.moveToFirst()) {
        final String _tmpConfigId;
        if (_cursor.isNull(_cursorIndexOfConfigId)) {
          _tmpConfigId = null;
        } else {
          _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
        }
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpRemoteVersion;
        if (_cursor.isNull(_cursorIndexOfRemoteVersion)) {
          _tmpRemoteVersion = null;
        } else {
          _tmpRemoteVersion = _cursor.getString(_cursorIndexOfRemoteVersion);
        }
        final String _tmpDownloadUrl;
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _tmpDownloadUrl = null;
        } else {
          _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        final int _tmpDownloadingStatus;
        _tmpDownloadingStatus = _cursor.getInt(_cursorIndexOfDownloadingStatus);
        _result = new UpdateVersion(_tmpConfigId,_tmpVersion,_tmpRemoteVersion,_tmpDownloadUrl,_tmpDownloadId,_tmpDownloadingStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Narrows getUpdateVersion to rows that also have a differing, non-empty remoteVersion. It
  // returns null when the row exists but is already up to date.
  @Override
  public UpdateVersion getUpdateVersionForConfigId(final String configId) {
    // LIMIT 1 caps the result at one row, even if several rows share the configId.
    final String _sql = "SELECT * from updateVersion WHERE configId = ? and version <> remoteVersion and remoteVersion <> '' LIMIT 1 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (configId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, configId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "configId");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfRemoteVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteVersion");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfDownloadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadingStatus");
      final UpdateVersion _result;
      if (_cursor.moveToFirst()) {
        final String _tmpConfigId;
        if (_cursor.isNull(_cursorIndexOfConfigId)) {
          _tmpConfigId = null;
        } else {
          _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
        }
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpRemoteVersion;
        if (_cursor.isNull(_cursorIndexOfRemoteVersion)) {
          _tmpRemoteVersion = null;
        } else {
          _tmpRemoteVersion = _cursor.getString(_cursorIndexOfRemoteVersion);
        }
        final String _tmpDownloadUrl;
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _tmpDownloadUrl = null;
        } else {
          _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        final int _tmpDownloadingStatus;
        _tmpDownloadingStatus = _cursor.getInt(_cursorIndexOfDownloadingStatus);
        _result = new UpdateVersion(_tmpConfigId,_tmpVersion,_tmpRemoteVersion,_tmpDownloadUrl,_tmpDownloadId,_tmpDownloadingStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts pending rows whose downloadingStatus equals status. SQLite treats == the same as =.
  @Override
  public Integer getTotalCountUpdates(final int status) {
    // COUNT(*) always yields exactly one non-null row, so the null branches below do not trigger
    // for this query. Callers still receive a boxed Integer.
    final String _sql = "SELECT COUNT(*) FROM updateVersion WHERE version <> remoteVersion and remoteVersion <> '' and downloadingStatus == ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        // Column 0 is read by position, because the COUNT(*) result has no named entity column.
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row in the table. There is no ORDER BY, so callers must not rely on the order of
  // the list.
  @Override
  public List<UpdateVersion> getAll() {
    // No arguments are bound, which is why the statement is acquired with zero slots.
    final String _sql = "SELECT * FROM updateVersion ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "configId");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfRemoteVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteVersion");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfDownloadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadingStatus");
      final List<UpdateVersion> _result = new ArrayList<UpdateVersion>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UpdateVersion _item;
        final String _tmpConfigId;
        if (_cursor.isNull(_cursorIndexOfConfigId)) {
          _tmpConfigId = null;
        } else {
          _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
        }
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpRemoteVersion;
        if (_cursor.isNull(_cursorIndexOfRemoteVersion)) {
          _tmpRemoteVersion = null;
        } else {
          _tmpRemoteVersion = _cursor.getString(_cursorIndexOfRemoteVersion);
        }
        final String _tmpDownloadUrl;
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _tmpDownloadUrl = null;
        } else {
          _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        final int _tmpDownloadingStatus;
        _tmpDownloadingStatus = _cursor.getInt(_cursorIndexOfDownloadingStatus);
        _item = new UpdateVersion(_tmpConfigId,_tmpVersion,_tmpRemoteVersion,_tmpDownloadUrl,_tmpDownloadId,_tmpDownloadingStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
