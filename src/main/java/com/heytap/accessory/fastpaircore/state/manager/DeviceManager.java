/*
 * Tracks the devices found by BLE scans, and the subset currently pairing, in one process-wide
 * instance. Scan results enter through addDeviceIfNeeded, which creates, rebuilds or updates a
 * BaseDevice in deviceMap under a tag-plus-type key. Callers start pairing with pairDevice and
 * register or unregister the device through addPairingDevice and removePairingDevice, which fire
 * the listener's begin and finish events. The cancel helpers find devices in deviceMap or
 * pairingDevices and call their pair handler's cancel. clearDeviceMap drops every scanned device
 * except those still pairing.
 */
package com.heytap.accessory.fastpaircore.state.manager;

import com.heytap.accessory.fastpaircore.device.BaseDevice;
import com.heytap.accessory.fastpaircore.device.DeviceFactory;
import com.heytap.accessory.fastpaircore.device.FastPairDevice;
import com.heytap.accessory.fastpaircore.device.ProtocolDevice;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.info.BleSearchResult;
import com.heytap.accessory.fastpaircore.seeker.SeekerEventHandler;
import com.heytap.accessory.fastpaircore.seeker.SeekerManager;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils2;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class DeviceManager {
    /**
     * Listener told when pairing begins and when the last pairing device finishes; while it is
     * null these events are only logged as warnings.
     */
    private SeekerManager.DeviceListener callback;
    /**
     * Only stored by setAllowedEarlyConnect and read by isAllowedEarlyConnect; volatile, so a
     * write on one thread is seen by readers on others.
     */
    private volatile boolean allowEarlyConnect;
    /**
     * Scanned devices keyed by tag plus result type; ConcurrentHashMap iterators do not throw when
     * the map changes during iteration, as in clearDeviceMap.
     */
    private Map<String, BaseDevice> deviceMap = new ConcurrentHashMap<>();
    /**
     * Devices with a pairing session in progress; addPairingDevice and removePairingDevice are the
     * only writers here.
     */
    private final Set<ProtocolDevice> pairingDevices = new HashSet();

    /**
     * Runs as the pair-result callback built in pairDevice; a null handler leaves the device's
     * event manager untouched.
     */
    private static void dispatchEvent(SeekerEventHandler seekerEventHandler, ProtocolDevice protocolDevice) {
        if (seekerEventHandler != null) {
            protocolDevice.setFastEventManager(seekerEventHandler);
        }
    }

    /**
     * Called by cancelEarlyPairingExceptOne for each device it selects, after that caller has
     * checked that the device has a pair handler.
     */
    private static void cancelEarlyPairing(BaseDevice baseDevice) {
        Logger2.info("DeviceManager", "cancelEarlyPairing device: " + baseDevice);
        baseDevice.getPairHandler().cancel(112);
    }

    /**
     * INSTANCE is created the first time getInstance touches this holder, and JVM class
     * initialization makes that creation happen exactly once.
     */
    private static class InstanceHolder {

        static final DeviceManager INSTANCE = new DeviceManager();
    }

    private DeviceManager() {
    }

    public static DeviceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns null if the result fails to parse, yields no tag, cannot be made into a device, or
     * throws; otherwise returns the new, rebuilt or updated device.
     */
    public BaseDevice addDeviceIfNeeded(BleSearchResult result) {
        if (!result.parse()) {
            Logger2.error("DeviceManager", "addDeviceIfNeeded failed, calculate failed, name: " + result.getName());
            return null;
        }
        byte[] rdi = result.getRdi();
        String tag = result.getAddress();
        String rdiHex = HexUtils.bytesToHex(rdi);
        // A non-empty RDI hex replaces the address as the tag; the address is used only when the
        // RDI gives nothing.
        if (!ByteArrayUtils2.isEmpty(rdiHex)) {
            tag = rdiHex;
        }
        if (ByteArrayUtils2.isEmpty(tag)) {
            Logger2.error("DeviceManager", "addDeviceIfNeeded failed, tag is null, bt_name: " + result.getName());
            return null;
        }
        // Devices are keyed by tag plus result type
        String key = tag + result.getResultType();
        // For an RDI hex of 0a0b and a result type that prints as 3, the key is 0a0b3, so one
        // device seen with two result types gets two entries.
        BaseDevice baseDevice = this.deviceMap.get(key);
        try {
            if (baseDevice == null) {
                BaseDevice newDevice = DeviceFactory.createDevice(result, key);
                if (newDevice == null) {
                    Logger2.warn("DeviceManager", "SCAN_DEVICE_CREATE_FAILED. Tag: " + LogMasker.mask(key) + ", Name: " + LogMasker.mask(result.getName()));
                    return null;
                }
                this.deviceMap.put(key, newDevice);
                Logger2.debug("DeviceManager", "addDeviceIfNeeded, device: " + newDevice.getDescription());
                return newDevice;
            } else if (baseDevice instanceof FastPairDevice) {
                // A FastPairDevice is rebuilt only when its stored pairing mode no longer matches
                // the new scan record hash.
                if (baseDevice.getPairingMode() != result.getScanRecordHash()) {
                    BaseDevice rebuiltDevice = DeviceFactory.createDevice(result, key);
                    if (rebuiltDevice != null && (rebuiltDevice instanceof FastPairDevice)) {
                        FastPairDevice fastPairDevice = (FastPairDevice) baseDevice;
                        FastPairDevice fastPairDevice2 = (FastPairDevice) rebuiltDevice;
                        byte[] deviceId = fastPairDevice.getDeviceId();
                        byte[] deviceId2 = fastPairDevice2.getDeviceId();
                        // The rebuilt device replaces the stored one only if it carries a
                        // non-empty device id that differs from the old one; otherwise control
                        // falls through and the existing device is updated in place.
                        boolean modelIdChanged = !ByteArrayUtils.isEmpty(deviceId2) && !Arrays.equals(deviceId, deviceId2);
                        if (modelIdChanged) {
                            this.deviceMap.put(key, rebuiltDevice);
                            Logger2.info("DeviceManager", "addDeviceIfNeeded, modelId Changed. orgModelId: " + HexUtils.bytesToHex(((FastPairDevice) baseDevice).getDeviceId()) + ", device: " + rebuiltDevice.getDescription());
                            return rebuiltDevice;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while creating or comparing devices is logged and makes the method
            // return null.
            e.printStackTrace();
            Logger2.error("DeviceManager", "maybe null pointer error");
            return null;
        }
        // Reached for an existing non-FastPair device, or for a FastPairDevice that needed no
        // replacement.
        baseDevice.updateIfNeeded(result);
        return baseDevice;
    }

    /**
     * Returns true only when the device was added; the begin event fires on every successful add,
     * not only on the first.
     */
    public boolean addPairingDevice(ProtocolDevice protocolDevice) {
        Logger2.info("DeviceManager", "addPairingDevice, device: " + protocolDevice);
        // With a scan filter active, only one device may pair at a time; without one several may,
        // but the same device is still refused a second time.
        if (SeekerManager.getInstance().hasFilter() && hasPairingDevice()) {
            Logger2.error("DeviceManager", "addPairingDevice failed, one device already is pairing, device: " + this.pairingDevices.toArray()[0]);
            return false;
        } else if (this.pairingDevices.contains(protocolDevice)) {
            Logger2.error("DeviceManager", "addPairingDevice failed, the same device is pairing, device: " + protocolDevice);
            return false;
        } else {
            this.pairingDevices.add(protocolDevice);
            SeekerManager.DeviceListener deviceListener = this.callback;
            if (deviceListener != null) {
                deviceListener.onPairingBegin(protocolDevice);
            } else {
                Logger2.warn("DeviceManager", "addPairingDevice done, but no callback");
            }
            return true;
        }
    }

    /**
     * Selects early-connecting FastPairDevices whose tag differs from the given one, cancels each,
     * then blocks the caller briefly.
     */
    public void cancelEarlyPairingExceptOne(String tag) {
        Set hashSet = new HashSet();
        Logger2.info("DeviceManager", "cancelEarlyPairingExceptOne, tag:" + LogMasker.mask(tag));
        for (ProtocolDevice protocolDevice : this.pairingDevices) {
            if ((protocolDevice instanceof FastPairDevice) && !Objects.equals(protocolDevice.getTag(), tag) && protocolDevice.getPairHandler() != null && protocolDevice.getPairHandler().earlyConnecting) {
                hashSet.add(protocolDevice);
            }
        }
        // Wait 5 ms per cancelled device, at most 50 ms
        long min = Math.min(hashSet.size() * 5, 50L);
        Logger2.info("DeviceManager", "cancelEarlyPairingExceptOne, cancel size: " + hashSet.size() + ", waitMs: " + min);
        hashSet.forEach((Consumer<BaseDevice>) baseDevice -> cancelEarlyPairing(baseDevice));
        // For example, 3 selected devices give 15 ms, while 12 give 60, which is capped to 50;
        // with none selected the method returns without sleeping.
        if (min <= 0) {
            return;
        }
        try {
            Thread.sleep(min);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the devices that are still pairing: with map {A, B, C} and B pairing, only B
     * remains; with nothing pairing, the map is emptied outright.
     */
    public void clearDeviceMap() {
        Map<String, BaseDevice> map = this.deviceMap;
        if (map == null) {
            return;
        }
        Set<Map.Entry<String, BaseDevice>> entrySet = map.entrySet();
        if (entrySet.isEmpty()) {
            return;
        }
        // When nothing is pairing, the clear empties the map, so the loop below finds no entries.
        if (!hasPairingDevice()) {
            this.deviceMap.clear();
        }
        Logger2.info("DeviceManager", "clearDeviceMap, total size: " + entrySet.size());
        // Removing through the entry-set iterator deletes from deviceMap itself, since entrySet is
        // a view of the map.
        Iterator<Map.Entry<String, BaseDevice>> it = entrySet.iterator();
        while (it.hasNext()) {
            if (!this.pairingDevices.contains(it.next().getValue())) {
                it.remove();
            }
        }
    }

    /**
     * Returns a new set of the map's keys, so callers can change it without touching deviceMap.
     */
    public Set<String> getDeviceTags() {
        HashSet hashSet = new HashSet();
        Map<String, BaseDevice> map = this.deviceMap;
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, BaseDevice> entry : this.deviceMap.entrySet()) {
                hashSet.add(entry.getKey());
            }
        }
        return hashSet;
    }

    /**
     * Cancels every pairing device whose major equals the given value.
     */
    public void forceCancelPairingMajorTask(int major) {
        Logger2.info("DeviceManager", "forceCancelPairingMajorTask, major: " + major);
        if (this.pairingDevices.isEmpty()) {
            return;
        }
        // Tags are collected first, so the loop over pairingDevices finishes before any cancel
        // runs.
        Set<String> hashSet = new HashSet<>();
        for (ProtocolDevice protocolDevice : this.pairingDevices) {
            if (protocolDevice.getMajor() == major) {
                Logger2.debug("DeviceManager", "forceCancelPairingMajorTask, device: " + protocolDevice);
                hashSet.add(protocolDevice.getTag());
            }
        }
        Logger2.info("DeviceManager", "forceCancelPairingMajorTask, size: " + hashSet.size());
        if (hashSet.isEmpty()) {
            return;
        }
        for (String tag : hashSet) {
            forceCancelPairingTask(tag);
        }
    }

    /**
     * The tag is resolved through deviceMap, not pairingDevices; an unknown or empty tag does
     * nothing.
     */
    public void forceCancelPairingTask(String tag) {
        BaseDevice baseDevice = getInstance().getDeviceByTag(tag);
        Logger2.info("DeviceManager", "forceCancelPairingTask, tag:" + LogMasker.mask(tag) + ", device: " + baseDevice);
        if (baseDevice == null) {
            return;
        }
        baseDevice.getPairHandler().cancel(2018);
    }

    /**
     * Tags that ByteArrayUtils2.isEmpty rejects return null without a lookup.
     */
    public BaseDevice getDeviceByTag(String tag) {
        if (!ByteArrayUtils2.isEmpty(tag) && this.deviceMap != null) {
            return this.deviceMap.get(tag);
        }
        return null;
    }

    /**
     * Walks every scanned device, pairing or not, and calls notifyCancelAdv on each ProtocolDevice
     * whose major matches.
     */
    public void hideMajorDialog(int major) {
        Logger2.info("DeviceManager", "hideMajorDialog, major: " + major);
        if (this.deviceMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, BaseDevice> entry : this.deviceMap.entrySet()) {
            if (entry.getValue() instanceof ProtocolDevice) {
                ProtocolDevice protocolDevice = (ProtocolDevice) entry.getValue();
                if (protocolDevice.getMajor() == major) {
                    Logger2.debug("DeviceManager", "hideMajorDialog, device: " + protocolDevice);
                    protocolDevice.notifyCancelAdv();
                }
            }
        }
    }

    public boolean isAllowedEarlyConnect() {
        return this.allowEarlyConnect;
    }

    public boolean hasPairingDevice() {
        return !this.pairingDevices.isEmpty();
    }

    /**
     * Counts pairing FastPairDevices whose pair handler reports earlyConnecting; devices without a
     * handler are not counted.
     */
    public int queryEarlyNumber() {
        Logger2.info("DeviceManager", "queryEarlyNumber size: " + this.pairingDevices.size());
        Iterator<ProtocolDevice> it = this.pairingDevices.iterator();
        int count = 0;
        while (it.hasNext()) {
            BaseDevice next = it.next();
            if ((next instanceof FastPairDevice) && next.getPairHandler() != null && next.getPairHandler().earlyConnecting) {
                count++;
            }
        }
        return count;
    }

    /**
     * An unknown device is only logged; the finish event fires only once the set becomes empty,
     * and it carries the last removed device.
     */
    public void removePairingDevice(ProtocolDevice protocolDevice) {
        Logger2.info("DeviceManager", "removePairingDevice, device: " + protocolDevice + ", size: " + this.pairingDevices.size());
        if (!this.pairingDevices.remove(protocolDevice)) {
            Logger2.error("DeviceManager", "removePairingDevice failed, device: " + protocolDevice);
            return;
        }
        if (hasPairingDevice()) {
            return;
        }
        SeekerManager.DeviceListener deviceListener = this.callback;
        if (deviceListener != null) {
            deviceListener.onPairingFinished(protocolDevice);
        } else {
            Logger2.warn("DeviceManager", "removePairingDevice Done, but no callback");
        }
    }

    public void setAllowedEarlyConnect(boolean allowed) {
        Logger2.debug("DeviceManager", "setAllowedEarlyConnect: " + allowed);
        this.allowEarlyConnect = allowed;
    }

    /**
     * Starts pairing with a callback that attaches fastEventManager to the device when the pair
     * result arrives; returns startPair's result, or false for a null device.
     */
    public boolean pairDevice(ProtocolDevice protocolDevice, final SeekerEventHandler fastEventManager) {
        Logger2.info("DeviceManager", "setPairDevice, FastEventManager: " + fastEventManager + ", device: " + protocolDevice);
        BaseDevice.PairResultCallback pairResultCallback = () -> dispatchEvent(fastEventManager, protocolDevice);
        if (protocolDevice != null) {
            return protocolDevice.startPair(pairResultCallback);
        }
        Logger2.error("DeviceManager", "pairDevice failed, device is null");
        return false;
    }

    /**
     * Replaces any earlier listener; with null, the begin and finish events are only logged as
     * warnings.
     */
    public void setCallback(SeekerManager.DeviceListener deviceListener) {
        this.callback = deviceListener;
    }
}
