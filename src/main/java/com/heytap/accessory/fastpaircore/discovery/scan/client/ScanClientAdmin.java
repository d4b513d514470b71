/*
 * Keeps the active scan clients for one shared scanner and decides when that scanner starts,
 * restarts or stops. addClient asks the scanner to start for each new client and registers the
 * client on success. dispatchDeviceFound fans each found device out to all clients and prunes the
 * timed-out or failing ones. getRestartSetting prunes expired clients and derives the remaining
 * scan schedule. cancelScan stops the scanner once the last client is gone. A single instance is
 * shared through getInstance.
 */
package com.heytap.accessory.fastpaircore.discovery.scan.client;

import android.os.RemoteException;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.ScanSetting;
import com.heytap.accessory.fastpaircore.log.Logger2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ScanClientAdmin {
    private static volatile ScanClientAdmin instance;
    private BaseScanner scanner;
    /**
     * Holds the active clients keyed by client id, at most one per id. Every method that changes
     * the map runs under the admin's lock.
     */
    private Map<Integer, ScanClient> clients;

    private ScanClientAdmin(BaseScanner scanner) {
        this.scanner = scanner;
        clients = new HashMap<>();
    }

    /**
     * Removes the entry only while the id still maps to this exact client, so a newer client
     * registered under the same id is kept.
     */
    private void removeClient(int id, ScanClient client) {
        boolean result = clients.remove(id, client);
        Logger2.debug("ScanClientAdmin", "delClient, id: " + id + ", client: " + client + ", result: " + result);
    }

    /**
     * Double-checked lazy singleton. The scanner argument is used only by the first call; later
     * arguments are ignored.
     */
    public static ScanClientAdmin getInstance(BaseScanner scanner) {
        if (instance == null) {
            synchronized (ScanClientAdmin.class) {
                if (instance == null) {
                    instance = new ScanClientAdmin(scanner);
                }
            }
        }
        return instance;
    }

    /**
     * Force-cancels the client and drops it. The shared scanner is stopped only once no client
     * remains.
     */
    public synchronized void cancelScan(ScanClient client, int reason) {
        client.onScanCancel(System.currentTimeMillis(), true);
        removeClient(client.getClientId(), client);
        if (!clients.isEmpty()) {
            Logger2.debug("ScanClientAdmin", "cancelScan only 4 client");
            return;
        }
        scanner.cancelScanByReason(reason);
    }

    public synchronized void forwardDevice(DeviceInfo deviceInfo, boolean forced) {
        scanner.discoveryDevice(deviceInfo);
    }

    /**
     * Offers one scanned device to every client, using a shared timestamp. Clients that report a
     * timeout are cancelled and removed. Clients whose callback throws are removed without a
     * cancel.
     */
    public synchronized void dispatchDeviceFound(DeviceInfo deviceInfo) {
        if (clients.isEmpty()) {
            Logger2.debug("ScanClientAdmin", "dispatchDeviceFound ignore, map is empty, deviceInfo: " + deviceInfo);
            return;
        }
        // Stays true only if every client's callback threw, in which case the whole scan is
        // stopped. A client that timed out still clears it.
        boolean cancelOuterScan = true;
        long currentTime = System.currentTimeMillis();
        Iterator<Map.Entry<Integer, ScanClient>> iterator = clients.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, ScanClient> entry = iterator.next();
            try {
                if (!entry.getValue().onDeviceFound(deviceInfo, currentTime)) {
                    Logger2.debug("ScanClientAdmin", "onDeviceFound failed, delete clientId: " + entry.getKey() + ", client: " + entry.getValue());
                    entry.getValue().onScanCancel(currentTime, false);
                    iterator.remove();
                }
                cancelOuterScan = false;
            } catch (RemoteException e) {
                e.printStackTrace();
                Logger2.notice("ScanClientAdmin", "onDeviceFound exception, delete clientId: " + entry.getKey() + ", client: " + entry.getValue());
                iterator.remove();
            }
        }
        if (cancelOuterScan) {
            Logger2.debug("ScanClientAdmin", "dispatchDeviceFound, cancelOuterScan");
            scanner.cancelScanByReason(30);
        }
    }

    /**
     * Cancels and removes the clients whose time is up, then picks the client with the most
     * remaining time and trims its three phase durations by the time already spent. Returns null
     * when no client has time left or the trimmed durations sum to zero.
     */
    public synchronized ScanSetting getRestartSetting() {
        long currentTime = System.currentTimeMillis();
        Iterator<Map.Entry<Integer, ScanClient>> iterator = clients.entrySet().iterator();
        long idleMillis = 0;
        int clientIdx = -1;
        boolean sync = false;
        while (iterator.hasNext()) {
            Map.Entry<Integer, ScanClient> entry = iterator.next();
            if (entry.getValue().onScanCancel(currentTime, false)) {
                Logger2.debug("ScanClientAdmin", "onScanCancel, delete id: " + entry.getKey() + ", client: " + entry.getValue());
                iterator.remove();
                sync = true;
            } else {
                long remainingMillis = entry.getValue().getRemainingTime(currentTime);
                // Uses a strict comparison, so a client with zero remaining time is never chosen
                // and a tie keeps the first client met.
                if (remainingMillis > idleMillis) {
                    clientIdx = entry.getKey();
                    idleMillis = remainingMillis;
                }
            }
        }
        if (clientIdx == -1) {
            return null;
        }
        ScanSetting restartSetting = null;
        ScanClient last = clients.get(clientIdx);
        long now = System.currentTimeMillis();
        if (last != null && last.getSetting() != null) {
            int goneMillis = (int) (now - last.getStartTime());
            ScanSetting lastSetting = last.getSetting();
            if (goneMillis < lastSetting.getLowLatencyDuration() + lastSetting.getBalancedDuration()
                    + lastSetting.getLowPowerDuration()) {
                int restartBalanced;
                int restartLowPower;
                int restartLowLatency;
                // Trace with durations 2000/3000/5000 and 3500 ms gone: that is under 5000 but at
                // least 2000, so balanced gets 3000 - 1500 = 1500, low power keeps 5000, and low
                // latency is 0.
                if (goneMillis >= lastSetting.getLowLatencyDuration() + lastSetting.getBalancedDuration()) {
                    restartLowPower = Math.max(0, lastSetting.getLowPowerDuration()
                            - (goneMillis - (lastSetting.getLowLatencyDuration() + lastSetting.getBalancedDuration())));
                    restartBalanced = 0;
                    restartLowLatency = 0;
                } else if (goneMillis >= lastSetting.getLowLatencyDuration()) {
                    restartBalanced = Math.max(0, lastSetting.getBalancedDuration() - (goneMillis - lastSetting.getLowLatencyDuration()));
                    restartLowPower = lastSetting.getLowPowerDuration();
                    restartLowLatency = 0;
                } else {
                    restartLowLatency = Math.max(0, lastSetting.getLowLatencyDuration() - goneMillis);
                    restartBalanced = lastSetting.getBalancedDuration();
                    restartLowPower = lastSetting.getLowPowerDuration();
                }
                Logger2.info("ScanClientAdmin", String.format("getRestartSetting [current, start, gone, restartll, restartbl, restartlp]=[%d, %d, %d, %d, %d %d]", Long.valueOf(now), Long.valueOf(last.getStartTime()), Integer.valueOf(goneMillis), Integer.valueOf(restartLowLatency), Integer.valueOf(restartBalanced), Integer.valueOf(restartLowPower)));
                restartSetting = new ScanSetting.Builder().setScanType(lastSetting.getScanType()).setHandleByService(lastSetting.isHandleByService()).setForcedDiscovery(lastSetting.isForcedDiscovery()).setLowLatencyDuration(restartLowLatency).setBalancedDuration(restartBalanced).setLowPowerDuration(restartLowPower).build();
            }
        }
        // If any client was removed, the scanner is restarted here with the trimmed setting.
        // Otherwise the caller receives the setting to use.
        if (restartSetting == null || restartSetting.getLowLatencyDuration() + restartSetting.getBalancedDuration() + restartSetting.getLowPowerDuration() == 0) {
            Logger2.warn("ScanClientAdmin", "onScanCancel warn, cal an invalid scan setting, id: " + clientIdx);
            return null;
        } else if (!sync) {
            return restartSetting;
        } else {
            scanner.realStartScan(restartSetting, null);
            return restartSetting;
        }
    }

    public synchronized void startAllClients() {
        Iterator<Map.Entry<Integer, ScanClient>> iterator = clients.entrySet().iterator();
        while (iterator.hasNext()) {
            iterator.next().getValue().start();
        }
    }

    public ScanClient getClient(int clientId) {
        return clients.get(clientId);
    }

    /**
     * Replaces any client with the same id by force-cancelling it, then asks the scanner to start.
     * The new client is registered only when the scanner returns 0, and that result is passed back
     * to the caller.
     */
    public synchronized int addClient(ScanClient client) {
        int id = client.getClientId();
        ScanClient existing = clients.get(id);
        if (existing != null) {
            existing.onScanCancel(System.currentTimeMillis(), true);
            removeClient(existing.getClientId(), existing);
        }
        int result = scanner.realStartScan(client.getSetting(), client);
        if (result == 0) {
            Logger2.debug("ScanClientAdmin", "addClient, id: " + id + ", client: " + client);
            clients.put(id, client);
        }
        return result;
    }
}
