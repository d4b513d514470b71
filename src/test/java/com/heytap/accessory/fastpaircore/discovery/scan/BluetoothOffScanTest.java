package com.heytap.accessory.fastpaircore.discovery.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.ScanSetting;
import com.heytap.accessory.discovery.CentralManager;
import com.heytap.accessory.discovery.IManagerCallback;
import com.heytap.accessory.discovery.IScanCallback;
import com.heytap.accessory.fastpaircore.utils.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A scan asked for through the client SDK while Bluetooth is off reaches the core's ScanService,
 * which builds its scanner on demand, refuses the scan and ends it at once with onCancel.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothOffScanTest {

    @Test
    public void scanIsCancelledAtOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ScanService service = Robolectric.setupService(ScanService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ScanService.class), service.onBind(new Intent()));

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
        assertTrue(ScanServiceNative.getInstance().scanner != null);
    }
}
