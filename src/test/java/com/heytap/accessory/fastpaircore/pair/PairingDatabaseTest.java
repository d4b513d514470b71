package com.heytap.accessory.fastpaircore.pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.heytap.accessory.fastpaircore.common.db.FastPairDatabase;
import com.heytap.accessory.fastpaircore.common.db.PairedDeviceRecord;
import com.heytap.accessory.fastpaircore.utils.AppContext;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.security.Security;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AndroidKeyStoreStandIn;

/**
 * Paired links are stored encrypted (AES-CTR under a key store key, with an HMAC for lookups) and
 * read back in the clear; a link is found and deleted by its address.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingDatabaseTest {
    private static final String DEVICE_ID = "A1B2C3D4E5F6";
    private static final String P2P_MAC = "aa:bb:cc:dd:ee:ff";
    private static final String BLE_MAC = "12:34:56:78:9A:BC";

    @Before
    public void setUp() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreStandIn());
        }
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void linksRoundTripThroughTheEncryptedStore() throws Exception {
        // Room refuses the main thread.
        Executors.newSingleThreadExecutor().submit(() -> {
            PairingDatabase db = PairingDatabase.getInstance();
            db.insert(new PairingDatabase.PairEvent(0x2000, DEVICE_ID, P2P_MAC));
            db.insert(new PairingDatabase.PairEvent(0x8000, DEVICE_ID, BLE_MAC));

            List<PairedDeviceRecord> stored = FastPairDatabase.getInstance().pairedDeviceDao().getAll();
            assertEquals(1, stored.size());
            PairedDeviceRecord raw = stored.get(0);
            assertNotNull(raw.encWifiAddress);
            assertFalse(raw.encWifiAddress.equalsIgnoreCase(HexUtils.bytesToHex(P2P_MAC.getBytes())));
            assertNull(raw.wifiAddress);

            PairedDeviceRecord record = db.queryAll().get(0);
            assertEquals(DEVICE_ID, record.deviceId);
            assertEquals(P2P_MAC, record.wifiAddress);
            assertEquals(BLE_MAC, record.bleAddress);
            assertEquals(1, db.queryByP2pMac(P2P_MAC).size());
            assertTrue(db.queryByP2pMac("00:00:00:00:00:00").isEmpty());
            assertEquals(1, db.getDeviceIds().size());

            db.deleteByP2pMac(P2P_MAC);
            assertTrue(db.queryByP2pMac(P2P_MAC).isEmpty());
            assertEquals(BLE_MAC, db.queryAll().get(0).bleAddress);
            return null;
        }).get();
    }
}
