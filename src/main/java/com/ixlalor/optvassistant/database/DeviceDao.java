/*
 * Stores and queries known devices in the devices table without doing SQL on the caller's thread.
 * Each public method builds a DeviceTask from an operation code, optional content values and the
 * device mac, then hands it to the cached thread pool. The task's run method dispatches on the
 * code and runs the SQL through the shared DatabaseWrapper. Query results go to a callback from
 * inside run. On construction, a preference flag that defaults to true deletes activated rows,
 * then the flag is stored as false.
 */
package com.ixlalor.optvassistant.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixlalor.lib.preference.PreferenceManager;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.tv.call.api.transport.ThreadPools;
import com.ixlalor.tv.util.TvLog;

import java.util.ArrayList;
import java.util.List;

public class DeviceDao {

    /**
     * Comes from the singleton helper, so every DeviceDao instance shares one wrapper.
     */
    private DatabaseWrapper database;

    /**
     * Receives one device, or null when no row matched or the query threw; it is invoked from
     * DeviceTask.run.
     */
    public interface DeviceCallback {
        void onDeviceLoaded(OPTVDevice device);
    }

    /**
     * Receives activated devices, newest addtime first; the list is empty, not null, when none
     * exist or the query failed.
     */
    public interface DeviceListCallback {
        void onDevicesLoaded(List<OPTVDevice> devices);
    }

    public DeviceDao(Context context) {
        database = DatabaseHelper.getInstance(context).getDao();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference is read with a default of true, so activated rows are cleared until the
        // false flag has been written.
        boolean clearCache = sp.getBoolean("CLEAR_ODATA_CACHE", true);
        if (clearCache) {
            clearActivated();
            sp.edit().putBoolean("CLEAR_ODATA_CACHE", false).apply();
        }
    }

    /**
     * Deletes every row whose activated column is 1, which removes those rows entirely rather than
     * resetting the flag.
     */
    public void clearActivated(){
        DeviceTask task = new DeviceTask();
        task.configure(DeviceTask.OP_CLEAR_ACTIVATE, null);
        ThreadPools.executeCached(task);
    }
    /**
     * Loads only rows with activated=1, ordered by addtime descending.
     */
    public void findAll(DeviceListCallback callback) {
        DeviceTask task = new DeviceTask();
        task.configure(DeviceTask.OP_SELECT_ACTIVATED, null);
        task.setListCallback(callback);
        ThreadPools.executeCached(task);
    }


    /**
     * Delivers the first row with selected=1, or null.
     */
    public void findSelected(DeviceCallback callback) {
        DeviceTask task = new DeviceTask();
        task.configure(DeviceTask.OP_SELECTED, null);
        task.setCallback(callback);
        ThreadPools.executeCached(task);
    }

    public void saveDevice(final OPTVDevice device) {
        ContentValues cv = new ContentValues();
        cv.put("name", device.getName());
        cv.put("ip", device.getIp());
        cv.put("type", device.getType());
        cv.put("mac", device.getMac());
        cv.put("model", device.getModel());
        cv.put("bluemac", device.getBlueMac());
        cv.put("wifimac", device.getWifiMac());
        cv.put("versionname", device.getVersionName());
        cv.put("versionCode", device.getVersionCode());
        cv.put("activated", device.isActivated());
        cv.put("selected", device.isSelected());
        // addtime is stamped on every save, so saving a known device again moves it to the top of
        // findAll's order.
        cv.put("addtime", System.currentTimeMillis());

        DeviceTask task = new DeviceTask();
        task.configure(DeviceTask.OP_INSERT, cv);
        // setArgs must follow configure, because configure resets args to null and would drop the
        // mac.
        task.setArgs(new String[]{device.getMac()});
        ThreadPools.executeCached(task);

    }


    /**
     * Sets selected to 0 only for the row with this mac and leaves other rows untouched.
     */
    public void deselect(OPTVDevice device) {

        DeviceTask task = new DeviceTask();
        task.configure(DeviceTask.OP_CANCEL_SELECT, null);
        task.setArgs(new String[]{device.getMac()});
        ThreadPools.executeCached(task);

    }




    /**
     * Changes only the name of the row with this mac; if no row has that mac, nothing changes and
     * nothing is inserted.
     */
    public void updateName(OPTVDevice device) {

        ContentValues cv = new ContentValues();
        cv.put("name", device.getName());

        DeviceTask task = new DeviceTask();
        task.configure(DeviceTask.OP_UPDATE_NAME, cv);
        task.setArgs(new String[]{device.getMac()});
        ThreadPools.executeCached(task);

    }

    public void updateWifiMac(OPTVDevice device) {
        ContentValues cv = new ContentValues();
        cv.put("wifimac", device.getWifiMac());

        DeviceTask task = new DeviceTask();
        // OP_UPDATE runs the same updateByMac as OP_UPDATE_NAME, so the two codes lead to the same
        // SQL.
        task.configure(DeviceTask.OP_UPDATE, cv);
        task.setArgs(new String[]{device.getMac()});
        ThreadPools.executeCached(task);

    }


    /**
     * One-shot unit of work: the enclosing DAO configures it, then the pool runs it once. It is an
     * inner class so that it can reach the outer database field.
     */
    class DeviceTask implements Runnable {


        public static final int OP_SELECT_ACTIVATED = 0;
        public static final int OP_INSERT = 1;
        public static final int OP_UPDATE = 2;
        public static final int OP_CLEAR_ACTIVATE = 3;
        public static final int OP_DELETE = 4;
        public static final int OP_SELECT = 5;
        public static final int OP_SELECTED = 6;
        public static final int OP_SELECT_EXCLUSIVE = 7;
        public static final int OP_CANCEL_SELECT = 8;
        public static final int OP_UPDATE_NAME = 9;

        private DeviceListCallback listCallback;
        private DeviceCallback callback;

        /**
         * The default means a task run without configure loads activated devices.
         */
        private int operation = OP_SELECT_ACTIVATED;

        private ContentValues values;
        /**
         * Holds the mac as its only element for the mac-filtered operations; upsert and OP_SELECT
         * read args[0], so setArgs is required before run for those.
         */
        private String[] args;

        void setArgs(String[] args) {
            this.args = args;
        }


        /**
         * Clears any earlier args as part of reconfiguring.
         */
        public void configure(int op, ContentValues val) {
            operation = op;
            values = val;
            args = null;
        }

        public void setCallback(DeviceCallback callbak) {
            this.callback = callbak;
        }

        public void setListCallback(DeviceListCallback listCallback) {
            this.listCallback = listCallback;
        }

        /**
         * Exactly one branch runs per task; a code outside 0 to 9 does nothing and invokes no
         * callback.
         */
        @Override
        public void run() {
            if (operation == OP_SELECT_ACTIVATED) {
                List<OPTVDevice> out = queryActivated();
                if (listCallback != null) {
                    listCallback.onDevicesLoaded(out);
                }
            } else if (operation == OP_INSERT) {
                upsert();
            } else if (operation == OP_UPDATE) {
                updateByMac();
            } else if (operation == OP_CLEAR_ACTIVATE) {
                database.delete("devices", "activated =1", null);
            } else if (operation == OP_DELETE) {
                database.delete("devices", "mac =?", args);
            } else if (operation == OP_SELECT) {
                OPTVDevice out = queryByMac(args[0]);
                if (callback != null) {
                    callback.onDeviceLoaded(out);
                }
            } else if (operation == OP_SELECTED ) {
                OPTVDevice out = querySelected();
                if (callback != null) {
                    callback.onDeviceLoaded(out);
                }
            } else if (operation == OP_SELECT_EXCLUSIVE) {
                selectExclusively();
            } else if (operation == OP_CANCEL_SELECT) {
                clearSelection();
            } else if (operation == OP_UPDATE_NAME) {
                updateByMac();
            }

        }


        /**
         * Deselects every other device, then updates the device with this mac or inserts it.
         */
        private void upsert() {

            database.beginTransaction();

            ContentValues cv = new ContentValues();
            cv.put("selected", 0);

            // Clears selected on rows whose mac differs from the saved one, so once the write
            // finishes only the saved device can still carry selected=1.
            database.update("devices", cv,
                    "mac !=?", args);

            // update the device with the same mac, or insert one
            OPTVDevice devie = queryByMac(args[0]);
            // The lookup decides between insert and update: a first save of a mac inserts a row,
            // and a second save with that mac overwrites every column in values, including
            // addtime.
            if (devie == null) {
                database.insert("devices", null, values);
            } else {
                database.update("devices",values,"mac =?", args);
            }
            database.endTransaction();
        }

        private List<OPTVDevice> queryActivated() {
            List<OPTVDevice> devices = new ArrayList<OPTVDevice>();
            Cursor c = null;

            // Errors are only logged, and the list built so far is returned, so callers never see
            // an exception.
            try {
                c = database.rawQuery(
                        "SELECT name, ip, type, mac, model, versionname, versionCode, "
                                + "activated, selected, bluemac, wifimac, addtime"
                                + " FROM devices"
                                + " Where activated=1"
                                + " ORDER BY addtime DESC"
                        , null);
                if (c != null) {
                    while (c.moveToNext()) {
                        // The column list matches the ones in queryByMac and querySelected, so
                        // OPTVDevice(Cursor) sees the same columns from every query.
                        devices.add(new OPTVDevice(c));
                    }
                    TvLog.logDebug("OPDatabseManager", "findAll:" + devices.size());
                }
            } catch (Exception e) {
                TvLog.logErrorWithThrowable("OPDatabseManager", "findAll error", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return devices;
        }

        private OPTVDevice queryByMac(String mac) {
            OPTVDevice device = null;
            Cursor c = null;
            try {
                c = database.query(
                        "devices",
                        new String[]{"name",
                                "ip",
                                "type",
                                "mac", "model",
                                "versionname",
                                "versionCode",
                                "activated",
                                "selected",
                                "bluemac",
                                "wifimac",
                                "addtime"},
                        "mac =?",
                        new String[]{mac}, null, null, null, null);
                // If several rows share the mac, only the first returned is used.
                if (c.moveToFirst()) {
                    device = new OPTVDevice(c);
                    TvLog.logDebug("OPDatabseManager", " findByMac:" + device);
                }

            } catch (Exception e) {
                TvLog.logErrorWithThrowable("OPDatabseManager", "findByMac error", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return device;
        }

        private OPTVDevice querySelected() {
            OPTVDevice device = null;
            Cursor c = null;
            try {
                c = database.query(
                        "devices",
                        new String[]{"name",
                                "ip",
                                "type",
                                "mac", "model",
                                "versionname",
                                "versionCode",
                                "activated",
                                "selected",
                                "bluemac",
                                "wifimac",
                                "addtime"},
                        "selected =1",
                        null, null, null, null, null);
                // If several rows have selected=1, the first one returned wins; the query
                // specifies no order.
                if (c.moveToFirst()) {
                    device = new OPTVDevice(c);
                    TvLog.logIfDebug("OPDatabseManager", " findSelected:" + device);
                }

            } catch (Exception e) {
                TvLog.logErrorWithThrowable("OPDatabseManager", "findSelected error", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return device;
        }


        /**
         * Only the columns in values change; when no row matches the mac, the update silently
         * affects nothing.
         */
        private void updateByMac() {
             database.update("devices", values,
                "mac =?", args);
        }


        private void clearSelection() {
            ContentValues cv = new ContentValues();
            // Only the flag is reset; the row stays, unlike the activated cleanup, which deletes
            // rows.
            cv.put("selected", 0);
            database.update("devices", cv,
                    "mac =?", args);
        }

        /**
         * Deselects all rows with another mac and then selects this one without inserting, so a
         * mac with no row leaves those other rows deselected.
         */
        private void selectExclusively() {
            database.beginTransaction();

            ContentValues cv = new ContentValues();
            cv.put("selected", 0);

            database.update("devices", cv,
                    "mac !=?", args);

            // mark the device with the same mac as selected
            cv.put("selected", 1);
            database.update("devices",cv,"mac =?", args);

            database.endTransaction();
        }
    }
}
