package com.heytap.accessory.fastpaircore.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.heytap.accessory.fastpaircore.device.BaseDevice;
import com.heytap.accessory.fastpaircore.device.DeviceFactory;
import com.heytap.accessory.fastpaircore.device.FastPairDevice;
import com.heytap.accessory.fastpaircore.utils.AppContext;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A TV's advertisement (manufacturer data 1946 or 1839, or service data AFAF, starting 0xAF) is
 * parsed into a fast pair device: model id from the header, major and advertise type from the
 * body. A header of an unknown version is left to the plugin path.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementParsingTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";
    // 0xAF, version 0 / type 1 (model id), model id 0A0B0C, then major 5, advertise type 0x21
    // (connectable), six address bytes and the extra data "TV"
    private static final String PAYLOAD = "AF080A0B0C0521A1A2A3A4A5A65456";

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    private static BleSearchResultImpl result(String adStructures) {
        ScanRecord record = ScanRecord.parseFromBytes(HexUtils.hexToBytes("020106" + adStructures));
        return new BleSearchResultImpl(new ScanResult(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS), record, -50, 0L));
    }

    private static String manufacturer(int id, String data) {
        return String.format("%02X", 3 + data.length() / 2) + "FF" + String.format("%02X%02X", id & 0xff, id >> 8) + data;
    }

    @Test
    public void manufacturerDataBecomesAFastPairDevice() throws Exception {
        BleSearchResultImpl scan = result(manufacturer(1946, PAYLOAD));
        assertTrue(scan.parse());
        assertEquals(BleSearchResult.ResultType.BLE_MODEL_ID, scan.getResultType());
        assertArrayEquals(HexUtils.hexToBytes("0A0B0C"), scan.getDeviceId());
        assertEquals(5, scan.getModelId());
        assertEquals(0x21, scan.getModelIdLength());
        assertArrayEquals(HexUtils.hexToBytes("A1A2A3A4A5A6"), scan.getAccountKey());
        assertArrayEquals("TV".getBytes(), scan.getSalt());

        // The device looks up known device ids in the database, which is not done on the main thread.
        BaseDevice device = Executors.newSingleThreadExecutor().submit(() -> DeviceFactory.createDevice(scan, "tag")).get();
        assertTrue(device instanceof FastPairDevice);
        FastPairDevice tv = (FastPairDevice) device;
        assertEquals(5, tv.getMajor());
        assertTrue(tv.isConnectable());
        assertArrayEquals(HexUtils.hexToBytes("0A0B0C"), tv.getDeviceId());
        assertEquals(ADDRESS, tv.getAddress());
    }

    @Test
    public void secondManufacturerIdAndServiceDataParseAlike() {
        BleSearchResultImpl other = result(manufacturer(1839, PAYLOAD));
        assertTrue(other.parse());
        assertArrayEquals(HexUtils.hexToBytes("0A0B0C"), other.getDeviceId());

        // service data AFAF: two bytes before the payload are dropped
        String serviceData = "AFAF" + "9A07" + PAYLOAD;
        BleSearchResultImpl service = result(String.format("%02X", 1 + serviceData.length() / 2) + "16" + serviceData);
        assertTrue(service.parse());
        assertEquals(BleSearchResult.ResultType.BLE_MODEL_ID, service.getResultType());
        assertEquals(5, service.getModelId());
    }

    @Test
    public void unknownVersionOrMarkerIsNoFastPairAdvertisement() {
        BleSearchResultImpl version1 = result(manufacturer(1946, "AF48" + PAYLOAD.substring(4)));
        assertTrue(version1.parse());
        assertEquals(BleSearchResult.ResultType.BLE_PLUGIN, version1.getResultType());

        BleSearchResultImpl noMarker = result(manufacturer(1946, "AE08" + PAYLOAD.substring(4)));
        assertTrue(noMarker.parse());
        assertEquals(BleSearchResult.ResultType.BLE_PLUGIN, noMarker.getResultType());
        assertFalse(noMarker.isLimited());
    }
}
