/*
 * Implements EncryptedAccountDao on Room for the s_a_i table, copying EncryptedAccountInfo fields
 * to and from seven columns, account_key holding encryptedAccountKey. Insert and update use entity
 * adapters whose bind positions follow the column order in their SQL, and deletion by account_key
 * and role uses a shared statement that is acquired, bound and released on each call. Every public
 * method checks it is off the main thread, and each write is wrapped in its own transaction.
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

public final class EncryptedAccountDaoImpl implements EncryptedAccountDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<EncryptedAccountInfo> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<EncryptedAccountInfo> updateAdapter;
    private final SharedSQLiteStatement deleteByRoleStatement;
    private final SharedSQLiteStatement deleteAllStatement;

    class InsertionAdapter extends EntityInsertionAdapter<EncryptedAccountInfo> {
        InsertionAdapter(RoomDatabase database) {
            super(database);
        }

        @Override
        public final String createQuery() {
            // The second value passes through nullif, so a recordId of 0 is written as NULL
            // instead of 0; OR ABORT turns a constraint failure into an exception for the whole
            // statement.
            return "INSERT OR ABORT INTO `s_a_i` (`model_id`,`id`,`account_key`,`remote_device_id`,`date`,`role`,`iv`) VALUES (?,nullif(?, 0),?,?,?,?,?)";
        }

        @Override
        public final void bind(SupportSQLiteStatement statement, EncryptedAccountInfo encryptedAccountInfo) {
            if (encryptedAccountInfo.modelId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, encryptedAccountInfo.modelId);
            }
            // Position 2 feeds the nullif placeholder, so bind order here must stay aligned with
            // the column list above.
            statement.bindLong(2, encryptedAccountInfo.recordId);
            if (encryptedAccountInfo.encryptedAccountKey == null) {
                statement.bindNull(3);
            } else {
                statement.bindString(3, encryptedAccountInfo.encryptedAccountKey);
            }
            if (encryptedAccountInfo.remoteDeviceId == null) {
                statement.bindNull(4);
            } else {
                statement.bindString(4, encryptedAccountInfo.remoteDeviceId);
            }
            statement.bindLong(5, encryptedAccountInfo.date);
            statement.bindLong(6, encryptedAccountInfo.role);
            // iv is bound last at position 7, matching its place at the end of the column list; a
            // null iv is stored as NULL.
            if (encryptedAccountInfo.iv == null) {
                statement.bindNull(7);
            } else {
                statement.bindString(7, encryptedAccountInfo.iv);
            }
        }
    }

    class UpdateAdapter extends EntityDeletionOrUpdateAdapter<EncryptedAccountInfo> {
        UpdateAdapter(RoomDatabase database) {
            super(database);
        }

        @Override
        public final String createQuery() {
            // Every column, id included, is overwritten for the row whose id equals recordId; if
            // no row has that id the update silently touches nothing.
            return "UPDATE OR ABORT `s_a_i` SET `model_id` = ?,`id` = ?,`account_key` = ?,`remote_device_id` = ?,`date` = ?,`role` = ?,`iv` = ? WHERE `id` = ?";
        }

        @Override
        public final void bind(SupportSQLiteStatement statement, EncryptedAccountInfo encryptedAccountInfo) {
            if (encryptedAccountInfo.modelId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, encryptedAccountInfo.modelId);
            }
            statement.bindLong(2, encryptedAccountInfo.recordId);
            if (encryptedAccountInfo.encryptedAccountKey == null) {
                statement.bindNull(3);
            } else {
                statement.bindString(3, encryptedAccountInfo.encryptedAccountKey);
            }
            if (encryptedAccountInfo.remoteDeviceId == null) {
                statement.bindNull(4);
            } else {
                statement.bindString(4, encryptedAccountInfo.remoteDeviceId);
            }
            statement.bindLong(5, encryptedAccountInfo.date);
            statement.bindLong(6, encryptedAccountInfo.role);
            if (encryptedAccountInfo.iv == null) {
                statement.bindNull(7);
            } else {
                statement.bindString(7, encryptedAccountInfo.iv);
            }
            // The eighth placeholder is the WHERE key, bound from the same recordId that position
            // 2 writes, so the row keeps its id.
            statement.bindLong(8, encryptedAccountInfo.recordId);
        }
    }

    class DeleteByRoleStatement extends SharedSQLiteStatement {
        DeleteByRoleStatement(RoomDatabase database) {
            super(database);
        }

        @Override
        public final String createQuery() {
            // Matching is on the account_key text exactly as stored, so a caller must pass the
            // same encrypted string that was inserted.
            return "DELETE FROM s_a_i WHERE account_key = ? AND role = ?";
        }
    }

    class DeleteAllStatement extends SharedSQLiteStatement {
        DeleteAllStatement(RoomDatabase database) {
            super(database);
        }

        @Override
        public final String createQuery() {
            return "DELETE FROM s_a_i";
        }
    }

    /**
     * Each adapter and statement is built once here and tied to the given database for the life of
     * this object.
     */
    public EncryptedAccountDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new InsertionAdapter(__db);
        this.updateAdapter = new UpdateAdapter(__db);
        this.deleteByRoleStatement = new DeleteByRoleStatement(__db);
        this.deleteAllStatement = new DeleteAllStatement(__db);
    }

    @Override
    public final void insertAll(EncryptedAccountInfo... accounts) {
        // Room rejects this call on the main thread unless the database allows main-thread
        // queries.
        this.database.assertNotMainThread();
        this.database.beginTransaction();
        try {
            // All accounts in the array are inserted in one transaction; an exception from any row
            // bypasses setTransactionSuccessful, so endTransaction rolls back the whole batch.
            this.insertionAdapter.insert(accounts);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final List<EncryptedAccountInfo> getAll() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM s_a_i", 0);
        this.database.assertNotMainThread();
        // The false argument asks DBUtil not to copy the cursor, and the null means no
        // cancellation signal.
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfEncryptedAccountKey = CursorUtil.getColumnIndexOrThrow(_cursor, "account_key");
            int _cursorIndexOfRemoteDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_device_id");
            int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
            // getColumnIndexOrThrow fails fast with IllegalArgumentException if a column such as
            // iv is absent from the result.
            int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
            List<EncryptedAccountInfo> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                EncryptedAccountInfo _item = new EncryptedAccountInfo();
                _item.modelId = _cursor.getString(_cursorIndexOfModelId);
                _item.recordId = _cursor.getInt(_cursorIndexOfId);
                _item.encryptedAccountKey = _cursor.getString(_cursorIndexOfEncryptedAccountKey);
                _item.remoteDeviceId = _cursor.getString(_cursorIndexOfRemoteDeviceId);
                _item.date = _cursor.getLong(_cursorIndexOfDate);
                _item.role = _cursor.getInt(_cursorIndexOfRole);
                // A NULL iv column reads back as a null string, the same value the adapters bound
                // for a null field.
                _item.iv = _cursor.getString(_cursorIndexOfIv);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released in finally, so a failure while mapping
            // rows leaks neither.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public final void update(EncryptedAccountInfo account) {
        this.database.assertNotMainThread();
        this.database.beginTransaction();
        try {
            // The updated-row count returned by handle is discarded; the method gives no sign
            // whether recordId matched a row.
            this.updateAdapter.handle(account);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final int deleteByRole(String account, int role) {
        this.database.assertNotMainThread();
        SupportSQLiteStatement _stmt = this.deleteByRoleStatement.acquire();
        // Binding NULL makes account_key = NULL evaluate as unknown for every row, so a null
        // account deletes nothing and returns 0.
        if (account == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, account);
        }
        _stmt.bindLong(2, role);
        this.database.beginTransaction();
        try {
            // The result is the number of deleted rows, returned only after the transaction is
            // marked successful.
            int h = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return h;
        } finally {
            this.database.endTransaction();
            // Releasing after endTransaction hands the compiled statement back for reuse by the
            // next deleteByRole call.
            this.deleteByRoleStatement.release(_stmt);
        }
    }
}
