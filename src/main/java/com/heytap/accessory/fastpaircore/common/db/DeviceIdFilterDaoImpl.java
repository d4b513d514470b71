/*
 * Implements DeviceIdFilterDao on Room for the device_id_filter table, mapping DeviceIdFilter
 * fields to columns by hand. Inserts and updates go through entity adapters whose SQL and bind
 * positions must match column for column, while deletion by sp_device_id and role uses a shared,
 * reusable statement. Each write runs inside its own transaction, and every public method first
 * asserts it is not on the main thread, so callers must use a background thread.
 */
package com.heytap.accessory.fastpaircore.common.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class DeviceIdFilterDaoImpl implements DeviceIdFilterDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<DeviceIdFilter> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<DeviceIdFilter> updateAdapter;
    private final SharedSQLiteStatement deleteByRoleStatement;
    private final SharedSQLiteStatement deleteAllStatement;

    class InsertionAdapter extends EntityInsertionAdapter<DeviceIdFilter> {
        InsertionAdapter(RoomDatabase database) {
            super(database);
        }

        @Override
        public final String createQuery() {
            // nullif turns a recordId of 0 into NULL rather than storing 0 in id; OR ABORT makes a
            // constraint violation fail the statement with an exception.
            return "INSERT OR ABORT INTO `device_id_filter` (`model_id`,`id`,`sp_device_id`,`remote_device_id`,`date`,`role`) VALUES (?,nullif(?, 0),?,?,?,?)";
        }

        @Override
        public final void bind(SupportSQLiteStatement statement, DeviceIdFilter deviceIdFilter) {
            // A null Java string has to go through bindNull, because bindString does not accept
            // null.
            if (deviceIdFilter.modelId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, deviceIdFilter.modelId);
            }
            statement.bindLong(2, deviceIdFilter.recordId);
            if (deviceIdFilter.spDeviceId == null) {
                statement.bindNull(3);
            } else {
                statement.bindString(3, deviceIdFilter.spDeviceId);
            }
            if (deviceIdFilter.remoteDeviceId == null) {
                statement.bindNull(4);
            } else {
                statement.bindString(4, deviceIdFilter.remoteDeviceId);
            }
            statement.bindLong(5, deviceIdFilter.date);
            statement.bindLong(6, deviceIdFilter.role);
        }
    }

    /**
     * Rewrites every column of the row whose id equals recordId; a filter whose recordId matches
     * no row changes nothing and raises no error.
     */
    class UpdateAdapter extends EntityDeletionOrUpdateAdapter<DeviceIdFilter> {
        UpdateAdapter(RoomDatabase database) {
            super(database);
        }

        @Override
        public final String createQuery() {
            return "UPDATE OR ABORT `device_id_filter` SET `model_id` = ?,`id` = ?,`sp_device_id` = ?,`remote_device_id` = ?,`date` = ?,`role` = ? WHERE `id` = ?";
        }

        @Override
        public final void bind(SupportSQLiteStatement statement, DeviceIdFilter deviceIdFilter) {
            if (deviceIdFilter.modelId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, deviceIdFilter.modelId);
            }
            statement.bindLong(2, deviceIdFilter.recordId);
            if (deviceIdFilter.spDeviceId == null) {
                statement.bindNull(3);
            } else {
                statement.bindString(3, deviceIdFilter.spDeviceId);
            }
            if (deviceIdFilter.remoteDeviceId == null) {
                statement.bindNull(4);
            } else {
                statement.bindString(4, deviceIdFilter.remoteDeviceId);
            }
            statement.bindLong(5, deviceIdFilter.date);
            statement.bindLong(6, deviceIdFilter.role);
            // The seventh placeholder is the WHERE key, so recordId both selects the row and is
            // written back to id unchanged.
            statement.bindLong(7, deviceIdFilter.recordId);
        }
    }

    class DeleteByRoleStatement extends SharedSQLiteStatement {
        DeleteByRoleStatement(RoomDatabase database) {
            super(database);
        }

        @Override
        public final String createQuery() {
            return "DELETE FROM device_id_filter WHERE sp_device_id = ? AND role = ?";
        }
    }

    class DeleteAllStatement extends SharedSQLiteStatement {
        DeleteAllStatement(RoomDatabase database) {
            super(database);
        }

        @Override
        public final String createQuery() {
            return "DELETE FROM device_id_filter";
        }
    }

    /**
     * Creates each adapter and statement once against the same database; the shared statements are
     * compiled on first acquire and reused afterwards.
     */
    public DeviceIdFilterDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new InsertionAdapter(__db);
        this.updateAdapter = new UpdateAdapter(__db);
        this.deleteByRoleStatement = new DeleteByRoleStatement(__db);
        this.deleteAllStatement = new DeleteAllStatement(__db);
    }

    @Override
    public final void insertAll(DeviceIdFilter... filters) {
        // Room throws here when called on the main thread unless the database was built to allow
        // it.
        this.database.assertNotMainThread();
        // One transaction covers every filter in the array, so if any row fails the exception
        // skips setTransactionSuccessful and endTransaction rolls back the rows this call already
        // inserted.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(filters);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final List<DeviceIdFilter> getAll() {
        // The query takes no arguments, hence 0; the pooled query object goes back through release
        // in the finally block.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM device_id_filter", 0);
        this.database.assertNotMainThread();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column positions are resolved once before the loop; a missing column throws
            // IllegalArgumentException instead of reading a wrong index.
            int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfSpDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sp_device_id");
            int _cursorIndexOfRemoteDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_device_id");
            int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
            List<DeviceIdFilter> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                DeviceIdFilter _item = new DeviceIdFilter();
                // getString yields null for a NULL column, so a filter stored with null ids reads
                // back with null ids.
                _item.modelId = _cursor.getString(_cursorIndexOfModelId);
                _item.recordId = _cursor.getInt(_cursorIndexOfId);
                _item.spDeviceId = _cursor.getString(_cursorIndexOfSpDeviceId);
                _item.remoteDeviceId = _cursor.getString(_cursorIndexOfRemoteDeviceId);
                _item.date = _cursor.getLong(_cursorIndexOfDate);
                _item.role = _cursor.getInt(_cursorIndexOfRole);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public final void update(DeviceIdFilter deviceIdFilter) {
        this.database.assertNotMainThread();
        this.database.beginTransaction();
        try {
            // handle returns the number of updated rows, which this method drops, so callers
            // cannot tell whether any row matched.
            this.updateAdapter.handle(deviceIdFilter);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final int deleteByRole(String id, int role) {
        this.database.assertNotMainThread();
        SupportSQLiteStatement _stmt = this.deleteByRoleStatement.acquire();
        // A null id binds as NULL, and since sp_device_id = NULL is never true in SQL, such a call
        // deletes nothing and returns 0.
        if (id == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, id);
        }
        _stmt.bindLong(2, role);
        this.database.beginTransaction();
        try {
            // executeUpdateDelete returns how many rows were removed, for example 2 when two rows
            // share this sp_device_id and role.
            int h = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return h;
        } finally {
            this.database.endTransaction();
            // The statement returns to the shared slot only after the transaction has ended, so a
            // later call can reuse the compiled statement.
            this.deleteByRoleStatement.release(_stmt);
        }
    }
}
