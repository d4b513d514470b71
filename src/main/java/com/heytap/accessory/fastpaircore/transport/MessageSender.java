package com.heytap.accessory.fastpaircore.transport;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.utils.BluetoothUuids;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Writes pairing messages to the GATT link of the device being paired. A message goes to the
 * characteristic of its channel in the fast pair service (0xAFAF): 0x1001 key-based pairing,
 * 0x1002 authentication, 0x1003 account key, 0x1201 Wi-Fi P2P negotiation. On the wire it is the
 * type byte followed by the payload. GATT takes one write at a time, so the writes to a device
 * queue up and each goes out when the one before it is done.
 */
public final class MessageSender {
    private static final String TAG = "MessageSender";
    private static final MessageSender INSTANCE = new MessageSender();

    /**
     * Where a message goes: the device (its BLE address), the channel and the message type.
     */
    public static final class PacketHeader {
        final String address;
        final int channelId;
        final int type;

        private PacketHeader(String address, int channelId, int type) {
            this.address = address;
            this.channelId = channelId;
            this.type = type;
        }

        public static PacketHeader build(String address, int channelId, int type) {
            return new PacketHeader(address, channelId, type);
        }
    }

    private static final class Link {
        final BluetoothGatt gatt;
        final Queue<Object[]> pending = new ArrayDeque<>();
        boolean writing;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
        }
    }

    private final Map<String, Link> links = new ConcurrentHashMap<>();

    private MessageSender() {
    }

    public static MessageSender getInstance() {
        return INSTANCE;
    }

    public static UUID channelUuid(int channelId) {
        switch (channelId) {
            case 0x1001:
                return BluetoothUuids.SERVICE_1001;
            case 0x1002:
                return BluetoothUuids.SERVICE_1002;
            case 0x1003:
                return BluetoothUuids.SERVICE_1003;
            case 0x1201:
                return BluetoothUuids.SERVICE_1201;
            default:
                return null;
        }
    }

    /**
     * The device's link is up, its services discovered.
     */
    public void attach(String address, BluetoothGatt gatt) {
        links.put(address, new Link(gatt));
    }

    public void detach(String address) {
        links.remove(address);
    }

    /**
     * Queues the message; false when the device has no link or no such channel.
     */
    public boolean send(byte[] data, PacketHeader header) {
        Link link = links.get(header.address);
        if (link == null) {
            Logger2.error(TAG, "send failed, no link to " + LogMasker.mask(header.address));
            return false;
        }
        BluetoothGattService service = link.gatt.getService(BluetoothUuids.SERVICE_AFAF);
        UUID uuid = channelUuid(header.channelId);
        BluetoothGattCharacteristic characteristic = service == null || uuid == null ? null : service.getCharacteristic(uuid);
        if (characteristic == null) {
            Logger2.error(TAG, "send failed, no channel " + Integer.toHexString(header.channelId));
            return false;
        }
        byte[] value = new byte[1 + (data == null ? 0 : data.length)];
        value[0] = (byte) header.type;
        if (data != null) {
            System.arraycopy(data, 0, value, 1, data.length);
        }
        synchronized (link) {
            link.pending.add(new Object[]{characteristic, value});
            if (!link.writing) {
                writeNext(link);
            }
        }
        return true;
    }

    /**
     * The link reported its last write done; the next queued one goes out.
     */
    public void onWriteDone(String address) {
        Link link = links.get(address);
        if (link != null) {
            synchronized (link) {
                link.writing = false;
                writeNext(link);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static void writeNext(Link link) {
        Object[] next = link.pending.poll();
        if (next == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) next[0];
        byte[] value = (byte[]) next[1];
        link.writing = true;
        boolean queued;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                queued = link.gatt.writeCharacteristic(characteristic, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == 0;
            } else {
                characteristic.setValue(value);
                queued = link.gatt.writeCharacteristic(characteristic);
            }
        } catch (SecurityException e) {
            queued = false;
        }
        if (!queued) {
            Logger2.error(TAG, "write failed on " + characteristic.getUuid());
            link.writing = false;
            writeNext(link);
        }
    }
}
