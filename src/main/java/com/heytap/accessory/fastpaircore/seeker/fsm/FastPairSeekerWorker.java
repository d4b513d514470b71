package com.heytap.accessory.fastpaircore.seeker.fsm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.heytap.accessory.fastpaircore.bluetooth.GattConnector;
import com.heytap.accessory.fastpaircore.device.ProtocolDevice;
import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.pairing.base.AccountKeyStep;
import com.heytap.accessory.fastpaircore.pairing.base.PairingStep;
import com.heytap.accessory.fastpaircore.pairing.base.PairingStep2;
import com.heytap.accessory.fastpaircore.pairing.session.SessionStep;
import com.heytap.accessory.fastpaircore.pairing.session.p2p.handshake.WifiP2pProviderSession;
import com.heytap.accessory.fastpaircore.seeker.PairingStatus;
import com.heytap.accessory.fastpaircore.seeker.SeekerEvent;
import com.heytap.accessory.fastpaircore.session.TimeoutWatcher;
import com.heytap.accessory.fastpaircore.transport.MessageSender;
import com.heytap.accessory.fastpaircore.utils.AppContext;
import com.heytap.accessory.fastpaircore.utils.BluetoothUuids;
import com.heytap.accessory.fastpaircore.utils.HandlerThreadPool;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Pairs one scanned device over a GATT link (LE) to its fast pair service (0xAFAF):
 * <ol>
 * <li>GATT connect, discover services and turn on notifications of the pairing channels. An early
 * connect stops here (EARLY_WAIT) until continueIfEarly.</li>
 * <li>Key-based pairing on channel 0x1001: the request is the subclass's type byte and payload,
 * built around a 16-byte block encrypted (AES-CBC, random IV) with the subclass's key data: [0]
 * type, [1] 0, [2..7] the device's BLE address, [8..13] this phone's id, [14..15] random. The
 * device answers with IV and block encrypted the same way: [0..5] its remote device id, then the
 * flags and length the subclass reads ([6]: 1 agreed, 2 refused, 3 or 4 wants authentication;
 * [7..8]: the pair types it offers), [9..14] this phone's id again.</li>
 * <li>The subclass's next step (authentication, account key) on its own channel.</li>
 * <li>The app chooses among the offered pair types; Wi-Fi P2P is connected by the P2P step on
 * channel 0x1201.</li>
 * </ol>
 * All later messages are encrypted with the key of step 2 (IV, then AES-CTR). The result goes to
 * the subclass's onFinish and the device. Errors: 2011 GATT link failed or lost, 2012 no fast pair
 * service, 2013 no answer in time, 2016 an answer that does not check out, 2017 refused, 2021/2022
 * authentication timed out / out of tries, and the cancel reasons (2018, 2023, 112, ...).
 */
public abstract class FastPairSeekerWorker implements TimeoutWatcher.Callback {
    private static final String TAG = "FastPairSeekerWorker";
    private static final long ANSWER_TIMEOUT_MS = 10000L;
    private static final int KNOWN_PAIR_TYPES = 0x8000 | 0x4000 | 0x2000 | 0x1000 | 0x800 | 0x400;

    /**
     * Timing marks of the messages sent and received, written to the log.
     */
    public static final class Tracker {
        private final String owner;

        Tracker(String owner) {
            this.owner = owner;
        }

        public void record(int direction, String label) {
            Logger2.debug(TAG, owner + (direction == 1 ? " >> " : " << ") + label + " @" + System.currentTimeMillis());
        }
    }

    public final ProtocolDevice device;
    public final String deviceAddress;
    public final int channelId = 0x1201;
    public final Tracker tracker;
    protected final int mode;
    protected final Bundle extras = new Bundle();
    protected long startTime;
    protected long gattCost;
    protected long gatt2Cost;
    protected long pairCost;
    SeekerState state;
    public boolean earlyConnect;
    public volatile boolean earlyConnecting;

    private final Handler handler = new Handler(HandlerThreadPool.getInstance().getLooper("fp-seeker"));
    private final TimeoutWatcher watcher;
    private final Queue<BluetoothGattDescriptor> notificationsToEnable = new ArrayDeque<>();
    private CompletionCallback completion;
    private BluetoothGatt gatt;
    private boolean linkReady;
    private byte[] sessionKey;
    private byte[] presentId;
    private byte[] remoteDeviceId;
    private Byte authMode;
    private int offeredTypes;
    private int chosenTypes = -1;
    private PairingStep step;
    private SessionStep linkStep;
    private String p2pMac;
    private String p2pIp;
    private boolean finished;

    protected FastPairSeekerWorker(ProtocolDevice device, int mode) {
        this.device = device;
        this.mode = mode;
        this.deviceAddress = device.getAddress();
        this.tracker = new Tracker(toString());
        this.watcher = new TimeoutWatcher(toString(), this);
        SeekerState.IDLE.enter(this);
    }

    protected FastPairSeekerWorker(ProtocolDevice device) {
        this(device, 0);
    }

    protected abstract byte getType();

    protected abstract byte[] buildPayload(byte[] encodeBleByteArray, byte[] ivBleByteArray);

    protected abstract byte[] buildKeyData();

    protected abstract Byte parseFlags(byte[] response);

    protected abstract int parseLength(byte[] response);

    protected abstract PairingStep createNextStep();

    protected abstract void onFinish(boolean success, int error);

    public final void start(CompletionCallback completion, boolean early) {
        this.completion = completion;
        this.earlyConnect = early;
        this.earlyConnecting = early;
        this.startTime = System.currentTimeMillis();
        handler.post(this::connect);
    }

    /**
     * Takes an early connect on to pairing; false when this worker is no early connect still
     * waiting or connecting.
     */
    public final boolean continueIfEarly() {
        if (!earlyConnecting || finished) {
            return false;
        }
        earlyConnecting = false;
        handler.post(() -> {
            if (linkReady) {
                sendKeyBasedRequest();
            }
        });
        return true;
    }

    public final void cancel(int reason) {
        handler.post(() -> fail(reason));
    }

    public final void handleAuthData(byte[] data) {
        handler.post(() -> {
            if (step != null) {
                step.onAuthData(data);
            }
        });
    }

    /**
     * The pair types the app chose from those the device offered.
     */
    public final void setPairType(int pairType) {
        handler.post(() -> connectLinks(pairType));
    }

    /**
     * The device asked for authentication in its key-based pairing response.
     */
    protected final boolean needsPairingStep2() {
        return authMode != null && (authMode == 3 || authMode == 4);
    }

    public final int getAuthMode() {
        return authMode == null ? 0 : authMode;
    }

    public final ProtocolDevice getDevice() {
        return device;
    }

    public final Bundle getExtras() {
        return extras;
    }

    private void connect() {
        SeekerState.GATT_CONNECTING.enter(this);
        if (earlyConnecting) {
            SeekerState.EARLY_GATT.enter(this);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            fail(2011);
            return;
        }
        gatt = GattConnector.connectGatt(adapter.getRemoteDevice(deviceAddress), AppContext.getContext(), gattCallback);
        if (gatt == null) {
            fail(2011);
            return;
        }
        watcher.start(ANSWER_TIMEOUT_MS, "GATT");
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> onLinkState(newState == BluetoothProfile.STATE_CONNECTED));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> onServices(status == BluetoothGatt.GATT_SUCCESS));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(FastPairSeekerWorker.this::enableNextNotification);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            MessageSender.getInstance().onWriteDone(deviceAddress);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            byte[] copy = value.clone();
            handler.post(() -> onMessage(characteristic.getUuid(), copy));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                onCharacteristicChanged(g, characteristic, characteristic.getValue());
            }
        }
    };

    private void onLinkState(boolean connected) {
        if (finished) {
            return;
        }
        if (!connected) {
            fail(2011);
            return;
        }
        gattCost = System.currentTimeMillis() - startTime;
        tracker.record(0, "GATT_CONNECTED");
        gatt.discoverServices();
    }

    @SuppressWarnings("deprecation")
    private void onServices(boolean ok) {
        BluetoothGattService service = ok ? gatt.getService(BluetoothUuids.SERVICE_AFAF) : null;
        if (service == null) {
            fail(2012);
            return;
        }
        SeekerState.INITIALIZATION.enter(this);
        MessageSender.getInstance().attach(deviceAddress, gatt);
        for (int channel : new int[]{0x1001, 0x1002, 0x1003, 0x1201}) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(MessageSender.channelUuid(channel));
            if (characteristic == null) {
                continue;
            }
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BluetoothUuids.SERVICE_2902);
            if (descriptor != null) {
                notificationsToEnable.add(descriptor);
            }
        }
        enableNextNotification();
    }

    @SuppressWarnings("deprecation")
    private void enableNextNotification() {
        if (finished || linkReady) {
            return;
        }
        BluetoothGattDescriptor descriptor = notificationsToEnable.poll();
        if (descriptor != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
            return;
        }
        linkReady = true;
        gatt2Cost = System.currentTimeMillis() - startTime;
        if (earlyConnecting) {
            watcher.cancel();
            SeekerState.EARLY_WAIT.enter(this);
        } else {
            sendKeyBasedRequest();
        }
    }

    private void sendKeyBasedRequest() {
        SeekerState.KEY_BASED_PAIRING.enter(this);
        byte[] keyData = buildKeyData();
        sessionKey = keyData != null ? keyData : derivedCommonKey();
        presentId = device.getKey() != null ? device.getKey() : new byte[6];
        byte[] block = new byte[16];
        new SecureRandom().nextBytes(block);
        block[0] = getType();
        block[1] = 0;
        byte[] address = HexUtils.macToBytes(deviceAddress);
        System.arraycopy(address != null ? address : new byte[6], 0, block, 2, 6);
        System.arraycopy(presentId, 0, block, 8, 6);
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] encrypted = aes(Cipher.ENCRYPT_MODE, "AES/CBC/NoPadding", iv, block);
        if (encrypted == null) {
            fail(2016);
            return;
        }
        pairCost = System.currentTimeMillis();
        tracker.record(1, "1001_" + HexUtils.byteToHex(getType()));
        watcher.start(ANSWER_TIMEOUT_MS, "KBP");
        if (!MessageSender.getInstance().send(buildPayload(encrypted, iv), MessageSender.PacketHeader.build(deviceAddress, 0x1001, getType()))) {
            fail(2012);
        }
    }

    private byte[] derivedCommonKey() {
        try {
            byte[] commonKey = device.getCommonKey();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(commonKey != null ? commonKey : new byte[0]);
            return Arrays.copyOf(digest, 16);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private void onMessage(UUID channel, byte[] value) {
        if (finished || value == null) {
            return;
        }
        if (BluetoothUuids.SERVICE_1001.equals(channel)) {
            onKeyBasedResponse(value);
            return;
        }
        byte[] plain = value.length > 1 ? decrypt(Arrays.copyOfRange(value, 1, value.length)) : null;
        tracker.record(0, channel.toString().substring(4, 8));
        if (BluetoothUuids.SERVICE_1201.equals(channel)) {
            if (linkStep != null) {
                linkStep.onReceive(plain);
            }
        } else if (step != null && channel.equals(MessageSender.channelUuid(step.getChannel()))) {
            step.onReceive(plain);
        }
    }

    private void onKeyBasedResponse(byte[] value) {
        if (state != SeekerState.KEY_BASED_PAIRING) {
            return;
        }
        watcher.cancel();
        tracker.record(0, "1001_RSP");
        byte[] block = value.length >= 32
                ? aes(Cipher.DECRYPT_MODE, "AES/CBC/NoPadding", Arrays.copyOfRange(value, 0, 16), Arrays.copyOfRange(value, 16, 32))
                : null;
        if (block == null || !Arrays.equals(Arrays.copyOfRange(block, 9, 15), presentId)) {
            Logger2.error(TAG, this + ", key-based pairing response does not check out");
            fail(2016);
            return;
        }
        authMode = parseFlags(block);
        offeredTypes = parseLength(block);
        if (authMode == null) {
            fail(2016);
            return;
        }
        if (authMode == 2) {
            fail(2017);
            return;
        }
        remoteDeviceId = Arrays.copyOfRange(block, 0, 6);
        device.setDeviceId(remoteDeviceId);
        Logger2.info(TAG, this + ", key-based pairing done, remote: " + LogMasker.maskBytes(remoteDeviceId) + ", flags: " + authMode + ", types: " + HexUtils.intToHex(offeredTypes));
        runStep(createNextStep());
    }

    private void runStep(PairingStep next) {
        step = next;
        if (next == null) {
            choosePairType();
            return;
        }
        (next instanceof PairingStep2 ? SeekerState.AUTHENTICATION : SeekerState.ACCOUNT_KEY).enter(this);
        next.start();
    }

    /**
     * Called by a step when it is done: 0 success, else the error the pairing fails with.
     */
    public final void onStepDone(PairingStep done, int error) {
        handler.post(() -> {
            if (finished || done != step) {
                return;
            }
            if (error != 0) {
                fail(error);
            } else if (done instanceof PairingStep2 && mode == 0) {
                runStep(new AccountKeyStep(this, deviceAddress, device.getKey(), device.getCommonKey()));
            } else {
                runStep(null);
            }
        });
    }

    private void choosePairType() {
        SeekerState.PAIRING.enter(this);
        int offered = offeredTypes & KNOWN_PAIR_TYPES;
        if (offered == 0) {
            succeed();
            return;
        }
        watcher.start(ANSWER_TIMEOUT_MS * 3, "TYPE");
        device.notifyDialog(PairingStatus.DEVICE_CHOOSE_PAIR_TYPE, null, offered);
    }

    private void connectLinks(int pairType) {
        if (finished || state != SeekerState.PAIRING || chosenTypes != -1) {
            return;
        }
        watcher.cancel();
        chosenTypes = pairType & offeredTypes & KNOWN_PAIR_TYPES;
        if ((chosenTypes & (0x2000 | 0x1000)) == 0) {
            succeed();
            return;
        }
        linkStep = new WifiP2pProviderSession(this, this::onLinkStepFinished);
        linkStep.send();
    }

    private void onLinkStepFinished(SessionStep done, int errno) {
        handler.post(() -> {
            if (finished || done != linkStep) {
                return;
            }
            if (errno == 2001) {
                p2pMac = done.getLabel();
                p2pIp = done.getDetail();
                succeed();
            } else {
                fail(errno);
            }
        });
    }

    private void succeed() {
        SeekerState.SUCCESS.enter(this);
        int paired = chosenTypes == -1 ? 0 : chosenTypes;
        pairCost = System.currentTimeMillis() - pairCost;
        device.setConnectType(paired);
        Bundle info = new Bundle();
        info.putString("tag", device.getTag());
        info.putByteArray("key_remote_device_id", remoteDeviceId);
        info.putInt("successfully_pair_type", paired);
        info.putInt("failed_pair_type", 0);
        info.putString("p2p_ip", p2pIp);
        info.putString("p2p_mac_address", p2pMac);
        device.onNotifyEvent(SeekerEvent.ofTypeWithExtras(PairingStatus.PAIRED_INFO, info));
        extras.putString("extra_device_id", HexUtils.bytesToHex(remoteDeviceId));
        extras.putString("extra_local_device_id", HexUtils.bytesToHex(presentId));
        onFinish(true, 0);
        end();
    }

    private void fail(int error) {
        if (finished) {
            return;
        }
        Logger2.warn(TAG, this + ", failed: " + error + " in " + state);
        (error == 2023 || error == 111 ? SeekerState.USER_CANCEL : SeekerState.ERROR).enter(this);
        if (linkStep instanceof WifiP2pProviderSession) {
            ((WifiP2pProviderSession) linkStep).requestClose();
        }
        extras.putInt("extra_error_code", error);
        onFinish(false, error);
        end();
    }

    private void end() {
        finished = true;
        earlyConnecting = false;
        watcher.cancel();
        MessageSender.getInstance().detach(deviceAddress);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        if (completion != null) {
            completion.onComplete();
        }
    }

    @Override
    public void onTimeout(String sub, String message) {
        handler.post(() -> fail("TYPE".equals(sub) ? 2021 : 2013));
    }

    /**
     * IV (16 bytes) followed by the data encrypted with AES-CTR and the session key.
     */
    public final byte[] encrypt(byte[] plain) {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] encrypted = aes(Cipher.ENCRYPT_MODE, "AES/CTR/NoPadding", iv, plain);
        if (encrypted == null) {
            return new byte[0];
        }
        byte[] out = new byte[16 + encrypted.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(encrypted, 0, out, 16, encrypted.length);
        return out;
    }

    private byte[] decrypt(byte[] data) {
        if (data.length < 16) {
            return null;
        }
        return aes(Cipher.DECRYPT_MODE, "AES/CTR/NoPadding", Arrays.copyOfRange(data, 0, 16), Arrays.copyOfRange(data, 16, data.length));
    }

    private byte[] aes(int opmode, String transformation, byte[] iv, byte[] data) {
        if (sessionKey == null || data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(opmode, new SecretKeySpec(sessionKey, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            Logger2.error(TAG, "aes failed: " + e.getMessage());
            return null;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + LogMasker.mask(device.getTag()) + ")";
    }
}
