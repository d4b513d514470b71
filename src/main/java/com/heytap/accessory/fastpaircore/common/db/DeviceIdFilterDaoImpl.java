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
 * Room DAO for device_id_filter. Placeholder order in each SQL string must match its bind calls.
 */
public final class DeviceIdFilterDaoImpl implements DeviceIdFilterDao {
    private final g_2 database;
    private final c_2<DeviceIdFilter> insertionAdapter;
    private final b_2<DeviceIdFilter> updateAdapter;
    private final n deleteByRoleStatement;
    private final n deleteAllStatement;

    class InsertionAdapter extends c_2<DeviceIdFilter> {
        InsertionAdapter(g_2 database) {
            super(database);
        }

        @Override
        public final String d() {
            // A recordId of 0 is written as NULL through nullif. A constraint conflict aborts only
            // this statement.
            return "INSERT OR ABORT INTO `device_id_filter` (`model_id`,`id`,`sp_device_id`,`remote_device_id`,`date`,`role`) VALUES (?,nullif(?, 0),?,?,?,?)";
        }

        @Override
        public final void g(f_2 statement, DeviceIdFilter deviceIdFilter) {
            // Placeholders 1 to 6 follow the column list: model_id, id, sp_device_id,
            // remote_device_id, date, role.
            if (deviceIdFilter.modelId == null) {
                statement.V(1);
            } else {
                statement.g(1, deviceIdFilter.modelId);
            }
            statement.u(2, deviceIdFilter.recordId);
            if (deviceIdFilter.spDeviceId == null) {
                statement.V(3);
            } else {
                statement.g(3, deviceIdFilter.spDeviceId);
            }
            if (deviceIdFilter.remoteDeviceId == null) {
                statement.V(4);
            } else {
                statement.g(4, deviceIdFilter.remoteDeviceId);
            }
            statement.u(5, deviceIdFilter.date);
            statement.u(6, deviceIdFilter.role);
        }
    }

    class UpdateAdapter extends b_2<DeviceIdFilter> {
        UpdateAdapter(g_2 database) {
            super(database);
        }

        @Override
        public final String d() {
            // The WHERE id is the seventh placeholder; id is also set to the same value.
            return "UPDATE OR ABORT `device_id_filter` SET `model_id` = ?,`id` = ?,`sp_device_id` = ?,`remote_device_id` = ?,`date` = ?,`role` = ? WHERE `id` = ?";
        }

        @Override
        public final void g(f_2 statement, DeviceIdFilter deviceIdFilter) {
            if (deviceIdFilter.modelId == null) {
                statement.V(1);
            } else {
                statement.g(1, deviceIdFilter.modelId);
            }
            statement.u(2, deviceIdFilter.recordId);
            if (deviceIdFilter.spDeviceId == null) {
                statement.V(3);
            } else {
                statement.g(3, deviceIdFilter.spDeviceId);
            }
            if (deviceIdFilter.remoteDeviceId == null) {
                statement.V(4);
            } else {
                statement.g(4, deviceIdFilter.remoteDeviceId);
            }
            statement.u(5, deviceIdFilter.date);
            statement.u(6, deviceIdFilter.role);
            // Bound from recordId again; a recordId with no row updates nothing.
            statement.u(7, deviceIdFilter.recordId);
        }
    }

    class DeleteByRoleStatement extends n {
        DeleteByRoleStatement(g_2 database) {
            super(database);
        }

        @Override
        public final String d() {
            return "DELETE FROM device_id_filter WHERE sp_device_id = ? AND role = ?";
        }
    }

    class DeleteAllStatement extends n {
        DeleteAllStatement(g_2 database) {
            super(database);
        }

        @Override
        public final String d() {
            return "DELETE FROM device_id_filter";
        }
    }

    public DeviceIdFilterDaoImpl(g_2 __db) {
        this.database = __db;
        this.insertionAdapter = new InsertionAdapter(__db);
        this.updateAdapter = new UpdateAdapter(__db);
        this.deleteByRoleStatement = new DeleteByRoleStatement(__db);
        this.deleteAllStatement = new DeleteAllStatement(__db);
    }

    @Override
    public final void insertAll(DeviceIdFilter... filters) {
        this.database.b();
        this.database.c();
        // The finally block runs whether or not insertion throws.
        try {
            this.insertionAdapter.i(filters);
            this.database.t();
        } finally {
            this.database.g();
        }
    }

    @Override
    public final List<DeviceIdFilter> getAll() {
        j _statement = j.l("SELECT * FROM device_id_filter", 0);
        this.database.b();
        Cursor _cursor = androidx.room.q.c_2.b(this.database, _statement, false, null);
        try {
            // Name lookups make the code independent of the column order of SELECT *.
            int _cursorIndexOfModelId = androidx.room.q.b_2.b(_cursor, "model_id");
            int _cursorIndexOfId = androidx.room.q.b_2.b(_cursor, "id");
            int _cursorIndexOfSpDeviceId = androidx.room.q.b_2.b(_cursor, "sp_device_id");
            int _cursorIndexOfRemoteDeviceId = androidx.room.q.b_2.b(_cursor, "remote_device_id");
            int _cursorIndexOfDate = androidx.room.q.b_2.b(_cursor, "date");
            int _cursorIndexOfRole = androidx.room.q.b_2.b(_cursor, "role");
            List<DeviceIdFilter> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                DeviceIdFilter _item = new DeviceIdFilter();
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
            // The cursor is closed even when reading throws.
            _cursor.close();
            _statement.q();
        }
    }

    @Override
    public final void update(DeviceIdFilter deviceIdFilter) {
        this.database.b();
        this.database.c();
        try {
            this.updateAdapter.h(deviceIdFilter);
            this.database.t();
        } finally {
            this.database.g();
        }
    }

    @Override
    public final int deleteByRole(String id, int role) {
        this.database.b();
        f_2 _stmt = this.deleteByRoleStatement.a();
        // Placeholder 1 is sp_device_id and 2 is role, as in the DELETE string.
        if (id == null) {
            _stmt.V(1);
        } else {
            _stmt.g(1, id);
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
