package com.heytap.accessory.fastpaircore.common.db;

import android.database.Cursor;

import androidx.room.b_2;
import androidx.room.c_2;
import androidx.room.g_2;
import androidx.room.j;
import androidx.room.n;

import c.j.a.f_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the s_a_i table. Each SQL string's placeholder order must stay in step with its
 * bind calls.
 */
public final class EncryptedAccountDaoImpl implements EncryptedAccountDao {
    private final g_2 database;
    private final c_2<EncryptedAccountInfo> insertionAdapter;
    private final b_2<EncryptedAccountInfo> updateAdapter;
    private final n deleteByRoleStatement;
    private final n deleteAllStatement;

    class InsertionAdapter extends c_2<EncryptedAccountInfo> {
        InsertionAdapter(g_2 database) {
            super(database);
        }

        @Override
        public final String d() {
            // nullif turns a recordId of 0 into NULL rather than storing 0. OR ABORT makes a
            // constraint conflict fail this statement and undo only its own changes.
            return "INSERT OR ABORT INTO `s_a_i` (`model_id`,`id`,`account_key`,`remote_device_id`,`date`,`role`,`iv`) VALUES (?,nullif(?, 0),?,?,?,?,?)";
        }

        @Override
        public final void g(f_2 statement, EncryptedAccountInfo encryptedAccountInfo) {
            // Placeholders 1 to 7 follow the column list: model_id, id, account_key,
            // remote_device_id, date, role, iv. Each nullable string has its own null branch.
            if (encryptedAccountInfo.modelId == null) {
                statement.V(1);
            } else {
                statement.g(1, encryptedAccountInfo.modelId);
            }
            statement.u(2, encryptedAccountInfo.recordId);
            if (encryptedAccountInfo.encryptedAccountKey == null) {
                statement.V(3);
            } else {
                statement.g(3, encryptedAccountInfo.encryptedAccountKey);
            }
            if (encryptedAccountInfo.remoteDeviceId == null) {
                statement.V(4);
            } else {
                statement.g(4, encryptedAccountInfo.remoteDeviceId);
            }
            statement.u(5, encryptedAccountInfo.date);
            statement.u(6, encryptedAccountInfo.role);
            if (encryptedAccountInfo.iv == null) {
                statement.V(7);
            } else {
                statement.g(7, encryptedAccountInfo.iv);
            }
        }
    }

    class UpdateAdapter extends b_2<EncryptedAccountInfo> {
        UpdateAdapter(g_2 database) {
            super(database);
        }

        @Override
        public final String d() {
            // The row is chosen by id through the eighth placeholder; id is also set to that same
            // value.
            return "UPDATE OR ABORT `s_a_i` SET `model_id` = ?,`id` = ?,`account_key` = ?,`remote_device_id` = ?,`date` = ?,`role` = ?,`iv` = ? WHERE `id` = ?";
        }

        @Override
        public final void g(f_2 statement, EncryptedAccountInfo encryptedAccountInfo) {
            if (encryptedAccountInfo.modelId == null) {
                statement.V(1);
            } else {
                statement.g(1, encryptedAccountInfo.modelId);
            }
            statement.u(2, encryptedAccountInfo.recordId);
            if (encryptedAccountInfo.encryptedAccountKey == null) {
                statement.V(3);
            } else {
                statement.g(3, encryptedAccountInfo.encryptedAccountKey);
            }
            if (encryptedAccountInfo.remoteDeviceId == null) {
                statement.V(4);
            } else {
                statement.g(4, encryptedAccountInfo.remoteDeviceId);
            }
            statement.u(5, encryptedAccountInfo.date);
            statement.u(6, encryptedAccountInfo.role);
            if (encryptedAccountInfo.iv == null) {
                statement.V(7);
            } else {
                statement.g(7, encryptedAccountInfo.iv);
            }
            // A recordId with no matching row updates nothing.
            statement.u(8, encryptedAccountInfo.recordId);
        }
    }

    class DeleteByRoleStatement extends n {
        DeleteByRoleStatement(g_2 database) {
            super(database);
        }

        @Override
        public final String d() {
            return "DELETE FROM s_a_i WHERE account_key = ? AND role = ?";
        }
    }

    class DeleteAllStatement extends n {
        DeleteAllStatement(g_2 database) {
            super(database);
        }

        @Override
        public final String d() {
            return "DELETE FROM s_a_i";
        }
    }

    public EncryptedAccountDaoImpl(g_2 __db) {
        this.database = __db;
        this.insertionAdapter = new InsertionAdapter(__db);
        this.updateAdapter = new UpdateAdapter(__db);
        this.deleteByRoleStatement = new DeleteByRoleStatement(__db);
        this.deleteAllStatement = new DeleteAllStatement(__db);
    }

    @Override
    public final void insertAll(EncryptedAccountInfo... accounts) {
        this.database.b();
        this.database.c();
        // The finally block runs even when insertion throws, so the call before try is always
        // followed by the one in finally.
        try {
            this.insertionAdapter.i(accounts);
            this.database.t();
        } finally {
            this.database.g();
        }
    }

    @Override
    public final List<EncryptedAccountInfo> getAll() {
        j _statement = j.l("SELECT * FROM s_a_i", 0);
        this.database.b();
        Cursor _cursor = androidx.room.q.c_2.b(this.database, _statement, false, null);
        try {
            // Indexes are looked up by name, so the column order of SELECT * does not matter.
            int _cursorIndexOfModelId = androidx.room.q.b_2.b(_cursor, "model_id");
            int _cursorIndexOfId = androidx.room.q.b_2.b(_cursor, "id");
            int _cursorIndexOfEncryptedAccountKey = androidx.room.q.b_2.b(_cursor, "account_key");
            int _cursorIndexOfRemoteDeviceId = androidx.room.q.b_2.b(_cursor, "remote_device_id");
            int _cursorIndexOfDate = androidx.room.q.b_2.b(_cursor, "date");
            int _cursorIndexOfRole = androidx.room.q.b_2.b(_cursor, "role");
            int _cursorIndexOfIv = androidx.room.q.b_2.b(_cursor, "iv");
            // Sized to the row count up front.
            List<EncryptedAccountInfo> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                EncryptedAccountInfo _item = new EncryptedAccountInfo();
                _item.modelId = _cursor.getString(_cursorIndexOfModelId);
                _item.recordId = _cursor.getInt(_cursorIndexOfId);
                _item.encryptedAccountKey = _cursor.getString(_cursorIndexOfEncryptedAccountKey);
                _item.remoteDeviceId = _cursor.getString(_cursorIndexOfRemoteDeviceId);
                _item.date = _cursor.getLong(_cursorIndexOfDate);
                _item.role = _cursor.getInt(_cursorIndexOfRole);
                _item.iv = _cursor.getString(_cursorIndexOfIv);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.q();
        }
    }

    @Override
    public final void update(EncryptedAccountInfo account) {
        this.database.b();
        this.database.c();
        try {
            this.updateAdapter.h(account);
            this.database.t();
        } finally {
            this.database.g();
        }
    }

    @Override
    public final int deleteByRole(String account, int role) {
        this.database.b();
        f_2 _stmt = this.deleteByRoleStatement.a();
        // Placeholder 1 is account_key and 2 is role, as in the DELETE string.
        if (account == null) {
            _stmt.V(1);
        } else {
            _stmt.g(1, account);
        }
        _stmt.u(2, role);
        this.database.c();
        try {
            int h = _stmt.h();
            this.database.t();
            return h;
        } finally {
            this.database.g();
            this.deleteByRoleStatement.f(_stmt);
        }
    }
}
