/*
 * Stand-in TV, its Bluetooth and Wi-Fi P2P side (test host): a plain stand-in for a device that
 * cannot be had, built on Robolectric's Bluetooth, GATT and Wi-Fi P2P shadows, not a TV. It answers
 * what the phone's fast pair seeker writes:
 * - its advertisement (manufacturer 1946), seen by every scan of the phone, and the model config
 *   the phone reads for it (the TV's public key);
 * - a GATT link with the fast pair service 0xAFAF: key-based pairing on 0x1001 (ECDH P-256 with the
 *   model key, AES-CBC block), then the Wi-Fi P2P negotiation on 0x1201 (AES-CTR): it asks to be
 *   the group owner and sends its group's name, passphrase and frequency;
 * - the phone joining that group (the P2P shadow below hands the join to it): it answers with the
 *   connection broadcast, itself the owner at its address.
 * Everything it receives is recorded in received().
 */
package com.ixlalor.stubs.tv;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.heytap.accessory.fastpaircore.utils.BluetoothUuids;
import com.heytap.accessory.fastpaircore.utils.EcdhCrypto;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

public final class BleTvStandIn {
    /** The model id in the advertisement, and the directory of its config. */
    private static final String MODEL_ID = "0D0E0F";
    private static final String P2P_MAC = "02:00:00:00:02:01";
    public static final String GROUP_NAME = "DIRECT-tv-Living room";
    private static final String GROUP_PASS = "standin-p2p";
    private static final int GROUP_FREQ = 2412;

    private static volatile BleTvStandIn joinable;

    private final String bleMac;
    private final String name;
    private final InetAddress address;
    /** This TV's device id, as it answers the key-based pairing. */
    private final byte[] deviceId = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
    private final KeyPair modelKey = EcdhCrypto.generateKeyPair("secp256r1");
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final Context context;
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private BluetoothGattService service;
    private byte[] sessionKey;

    public BleTvStandIn(Context context, String bleMac, String name, InetAddress address) {
        this.context = context;
        this.bleMac = bleMac;
        this.name = name;
        this.address = address;
    }

    public List<String> received() {
        return received;
    }

    /**
     * The model config the phone reads for this TV (device-protected files/modelId/<id>), in its
     * plainest form: version, major type, the model's public key and the name shown on discovery.
     */
    public void installModelConfig() throws Exception {
        File dir = new File(context.createDeviceProtectedStorageContext().getFilesDir(), "modelId/" + MODEL_ID);
        dir.mkdirs();
        String config = "<config><version>1</version><major_type>05</major_type><public_key>"
                + HexUtils.bytesToHex(EcdhCrypto.encodePublicKey((ECPublicKey) modelKey.getPublic())) + "</public_key>"
                + "<state><stateid>discovery</stateid><title><values>" + name + "</values></title></state></config>";
        Files.write(new File(dir, "config_os12.xml").toPath(), config.getBytes(StandardCharsets.UTF_8));
    }

    /** Its advertisement: manufacturer 1946, connectable (0x21), as the phone's scanner sees it. */
    private ScanResult advertisement() {
        ScanRecord record = ScanRecord.parseFromBytes(HexUtils.hexToBytes("020106" + "12FF9A07" + "AF08" + MODEL_ID + "0521B1B2B3B4B5B65456"));
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bleMac), record, -50, 0L);
    }

    /**
     * Advertises (every scan of the phone sees it), accepts GATT connections from the phone and
     * the phone joining its P2P group.
     */
    public void listen() {
        joinable = this;
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(advertisement());
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bleMac)).setGattConnectionInterceptor(this::accept);
        context.sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
    }

    private void accept(BluetoothGatt connection) {
        gatt = connection;
        phone = shadowOf(connection).getGattCallback();
        service = new BluetoothGattService(BluetoothUuids.SERVICE_AFAF, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{BluetoothUuids.SERVICE_1001, BluetoothUuids.SERVICE_1002, BluetoothUuids.SERVICE_1003, BluetoothUuids.SERVICE_1201}) {
            BluetoothGattCharacteristic channel = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
            channel.addDescriptor(new BluetoothGattDescriptor(BluetoothUuids.SERVICE_2902, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(channel);
            shadowOf(connection).allowCharacteristicNotification(channel);
        }
        shadowOf(connection).addDiscoverableService(service);
        // the phone's writes reach the TV through the link's write confirmations
        shadowOf(connection).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] value = characteristic.getValue().clone();
                phone.onCharacteristicWrite(g, characteristic, status);
                onWrite(characteristic.getUuid(), value);
            }
        });
        shadowOf(connection).notifyConnection(bleMac);
    }

    private void notifyPhone(UUID uuid, byte[] value) {
        phone.onCharacteristicChanged(gatt, service.getCharacteristic(uuid), value);
    }

    private void onWrite(UUID channel, byte[] value) {
        try {
            if (BluetoothUuids.SERVICE_1001.equals(channel)) {
                keyBasedPairing(value);
            } else if (BluetoothUuids.SERVICE_1201.equals(channel)) {
                byte[] data = Arrays.copyOfRange(value, 1, value.length);
                byte[] plain = aes(Cipher.DECRYPT_MODE, "AES/CTR/NoPadding", Arrays.copyOf(data, 16), Arrays.copyOfRange(data, 16, data.length));
                received.add("1201 " + plain[0]);
                if (plain[0] == 8) {
                    negotiate();
                } else if (plain[0] == 10) {
                    sendGroup();
                }
            }
        } catch (Exception e) {
            received.add("error " + e);
        }
    }

    /** [type 0][block 16][iv 16][phone's public key 64] in, [iv 16][block 16] out. */
    private void keyBasedPairing(byte[] value) throws Exception {
        byte[] phoneKey = Arrays.copyOfRange(value, 33, 97);
        sessionKey = EcdhCrypto.computeSharedSecret(modelKey.getPrivate(),
                EcdhCrypto.decodePublicKey(phoneKey, ((ECPublicKey) modelKey.getPublic()).getParams()));
        byte[] block = aes(Cipher.DECRYPT_MODE, "AES/CBC/NoPadding", Arrays.copyOfRange(value, 17, 33), Arrays.copyOfRange(value, 1, 17));
        byte[] phoneId = Arrays.copyOfRange(block, 8, 14);
        received.add("1001");
        byte[] answer = new byte[16];
        System.arraycopy(deviceId, 0, answer, 0, 6);
        answer[6] = 1;
        answer[7] = 0x20;
        System.arraycopy(phoneId, 0, answer, 9, 6);
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] out = new byte[32];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(aes(Cipher.ENCRYPT_MODE, "AES/CBC/NoPadding", iv, answer), 0, out, 16, 16);
        notifyPhone(BluetoothUuids.SERVICE_1001, out);
    }

    /** Type 9: its port and its parameters, asking to own the group. */
    private void negotiate() throws Exception {
        byte[] params = new JSONObject().put("header", "PNP").put("v", "1.0").put("go", 15).put("mac", P2P_MAC)
                .toString().getBytes(StandardCharsets.UTF_8);
        byte[] plain = new byte[3 + params.length];
        plain[0] = 9;
        System.arraycopy(params, 0, plain, 3, params.length);
        send(plain);
    }

    /** Type 11: its group's name, passphrase and frequency. */
    private void sendGroup() throws Exception {
        byte[] ssid = GROUP_NAME.getBytes(StandardCharsets.UTF_8);
        byte[] pass = GROUP_PASS.getBytes(StandardCharsets.UTF_8);
        byte[] plain = new byte[1 + 1 + ssid.length + 1 + pass.length + 2];
        plain[0] = 11;
        plain[1] = (byte) ssid.length;
        System.arraycopy(ssid, 0, plain, 2, ssid.length);
        plain[2 + ssid.length] = (byte) pass.length;
        System.arraycopy(pass, 0, plain, 3 + ssid.length, pass.length);
        plain[plain.length - 2] = (byte) (GROUP_FREQ >> 8);
        plain[plain.length - 1] = (byte) GROUP_FREQ;
        send(plain);
    }

    private void send(byte[] plain) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] encrypted = aes(Cipher.ENCRYPT_MODE, "AES/CTR/NoPadding", iv, plain);
        byte[] value = new byte[1 + 16 + encrypted.length];
        value[0] = plain[0];
        System.arraycopy(iv, 0, value, 1, 16);
        System.arraycopy(encrypted, 0, value, 17, encrypted.length);
        notifyPhone(BluetoothUuids.SERVICE_1201, value);
    }

    private byte[] aes(int mode, String transformation, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, new SecretKeySpec(sessionKey, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /** The phone asks to join a group: the TV's own, with its passphrase, makes it a client of the TV. */
    private void onJoin(WifiP2pManager manager, WifiP2pManager.Channel channel, WifiP2pConfig config) {
        received.add("p2p join " + config.getNetworkName());
        if (!GROUP_NAME.equals(config.getNetworkName()) || !GROUP_PASS.equals(config.getPassphrase())) {
            return;
        }
        WifiP2pDevice owner = new WifiP2pDevice();
        owner.deviceAddress = P2P_MAC;
        owner.deviceName = name;
        WifiP2pGroup group = new WifiP2pGroup();
        group.setOwner(owner);
        group.setNetworkName(GROUP_NAME);
        group.setIsGroupOwner(false);
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = false;
        info.groupOwnerAddress = address;
        ShadowWifiP2pManager shadow = shadowOf(manager);
        shadow.setGroupInfo(channel, group);
        shadow.setConnectionInfo(channel, info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED);
        context.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, network)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP, group));
    }

    /**
     * Robolectric's P2P manager, with the phone's own P2P device (which it lacks), and a join
     * handed to the stand-in TV listening for it.
     */
    @Implements(WifiP2pManager.class)
    public static class JoinableP2pManager extends ShadowWifiP2pManager {
        @Implementation
        protected void requestDeviceInfo(WifiP2pManager.Channel channel, WifiP2pManager.DeviceInfoListener listener) {
            WifiP2pDevice phone = new WifiP2pDevice();
            phone.deviceAddress = "02:00:00:00:03:01";
            phone.deviceName = "Phone";
            listener.onDeviceInfoAvailable(phone);
        }

        @Implementation
        @Override
        protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
            super.connect(channel, config, listener);
            BleTvStandIn tv = joinable;
            if (tv != null) {
                tv.onJoin((WifiP2pManager) tv.context.getSystemService(Context.WIFI_P2P_SERVICE), channel, config);
            }
        }
    }
}
