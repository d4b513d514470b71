package com.heytap.tv.lib_oaf_connect.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.ScanSetting;
import com.heytap.accessory.discovery.CentralManager;
import com.heytap.accessory.discovery.IManagerCallback;
import com.heytap.accessory.discovery.IScanCallback;
import com.heytap.accessory.fastpaircore.discovery.scan.ScanService;
import com.heytap.accessory.fastpaircore.utils.AppContext;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The find job through the client SDK and the core's ScanService. With Bluetooth off the scan is
 * refused and ended at once; once Bluetooth is on, an advertisement of a TV model the core has a
 * config for comes back to the app as one found device per tag.
 */
@RunWith(RobolectricTestRunner.class)
public class SeekManagerScanTest {
    private static final String CONFIG = "<config><version>1</version><major_type>05</major_type>"
            + "<state><stateid>discovery</stateid><title><values>Living room TV</values></title></state></config>";

    @Test
    public void scanIsRefusedWithBluetoothOffAndFindsTheTvOnceItIsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        File dir = new File(app.createDeviceProtectedStorageContext().getFilesDir(), "modelId/0A0B0C");
        assertTrue(dir.mkdirs());
        Files.write(new File(dir, "config_os12.xml").toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));
        ScanService service = Robolectric.setupService(ScanService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ScanService.class), service.onBind(new Intent()));
        // as the app does: the scanner with the phone's id first, then the scans
        SeekManager.getInstance().startPairing(new byte[]{1, 2, 3, 4, 5, 6});

        List<String> events = new ArrayList<>();
        CentralManager.getInstance().initAsync(app, new IManagerCallback() {
            @Override
            public void onInited() {
                events.add("inited");
            }

            @Override
            public void onReleased() {
                events.add("released");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        CentralManager.getInstance().startScan(new ScanSetting.Builder().setLowLatencyDuration(20000).build(), null,
                new IScanCallback() {
                    @Override
                    public void onDeviceFound(DeviceInfo deviceInfo) {
                        fail("no device can be found with Bluetooth off");
                    }

                    @Override
                    public void onCancel() {
                        events.add("cancel");
                    }
                });
        assertEquals(List.of("inited", "cancel"), events);

        shadowOf(adapter).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        List<DeviceInfo> found = new CopyOnWriteArrayList<>();
        SeekManager.getInstance().setListener(found::add);
        SeekManager.getInstance().startScan(app, 0);
        assertTrue(waitFor(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty()));
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();

        ScanRecord record = ScanRecord.parseFromBytes(HexUtils.hexToBytes("020106" + "12FF9A07" + "AF080A0B0C0521A1A2A3A4A5A65456"));
        ScanResult tv = new ScanResult(adapter.getRemoteDevice("12:34:56:78:9A:BC"), record, -50, 0L);
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, tv);
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, tv);
        assertTrue(waitFor(() -> !found.isEmpty()));
        // the second sighting of the same tag must not come back
        waitFor(() -> found.size() > 1);
        assertEquals(1, found.size());
        assertEquals("Living room TV", found.get(0).getName());
        assertEquals(5, found.get(0).getMajor());
    }

    private interface Condition {
        boolean holds();
    }

    /**
     * Runs the main looper (which the BLE scan tasks use) and gives the core's own threads time,
     * for up to two seconds.
     */
    private static boolean waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
