/*
 * Keeps a bounded queue of seeker/provider pairing records and uses Android network service
 * discovery to find paired peers on the current Wi-Fi network, then launches a target app
 * component with the peer's IP. addLanSdpData stores or refreshes a record and persists it on one
 * background thread. It then either re-advertises this device's NSD service or starts a discovery
 * round. A round counts how many records belong to the current access point. Each resolved service
 * that matches an unpaired record advances a shared counter until all are found, a 10-second
 * timeout fires, or the network is lost. Finishing reports found records to listeners, returns the
 * counter to idle and resumes registration; registration, unregistration, stopping discovery and
 * database writes all run in posting order on the executor thread.
 */
package com.heytap.accessory.fastpaircore.lan;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.accessory.fastpaircore.common.db.DeviceInfoRepository;
import com.heytap.accessory.fastpaircore.common.db.LanSdpData;
import com.heytap.accessory.fastpaircore.device.DeviceIdInfoList;
import com.heytap.accessory.fastpaircore.lan.discovery.LanDeviceFilter;
import com.heytap.accessory.fastpaircore.lan.nsd.AppContextHolder;
import com.heytap.accessory.fastpaircore.lan.nsd.NsdDiscoverer;
import com.heytap.accessory.fastpaircore.lan.nsd.NsdDiscoveryManager;
import com.heytap.accessory.fastpaircore.lan.nsd.NsdSearchCallback;
import com.heytap.accessory.fastpaircore.lan.wifi.ComponentJumper;
import com.heytap.accessory.fastpaircore.lan.wifi.MulticastLockHelper;
import com.heytap.accessory.fastpaircore.lan.wifi.WifiUtils;
import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.provider.state.AppConfig;
import com.heytap.accessory.fastpaircore.upload.FastPairUploader;
import com.heytap.accessory.fastpaircore.sdp.bean.LanInfo;
import com.heytap.accessory.fastpaircore.utils.AppContext;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils2;
import com.heytap.accessory.fastpaircore.utils.HandlerThreadPool;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The synchronized methods and the synchronized blocks in registerTask and insertIntoDb all lock
 * the singleton. This serializes queue iteration and record updates coming from the handler,
 * executor and NSD callback threads.
 */
public class LanSdpManager {
   private static final String TAG;
   private static volatile LanSdpManager instance;
   /**
    * Runs the discovery timeout on the shared fp-daemon looper; it stays null when that looper is
    * not available.
    */
   private static Handler handler;
   /**
    * Set when a discovery round starts and read only to log how long a resolve or failure took.
    */
   private long discoveryStartTime;
   private final Runnable discoveryTimeoutTask;
   private final Runnable registerTask;
   private final Runnable unregisterTask;
   private final Runnable checkPairedLanTask;
   private final Runnable stopDiscoveryTask;
   private final ConnectivityManager.NetworkCallback networkCallback;
   /**
    * Number of records expected in the current round, fixed by checkIfPairedLan and 0 when idle.
    */
   private static volatile int sSPDeviceNum;
   /**
    * -1 means no round is running; otherwise it counts finishes and the round ends once it reaches
    * sSPDeviceNum. Example: with two expected devices it starts at 0, becomes 1 after the first
    * match and 2 after the second, which ends the round.
    */
   private static AtomicInteger currentSPDeviceIndex;
   /**
    * Pairing records in insertion order, oldest at the head; addLanSdpData evicts the head once
    * more than 10 are held.
    */
   private Queue<LanSdpData> lanSdpDataQueue;
   /**
    * Created lazily by postToDbExecutor.
    */
   private Executor dbExecutor;
   /**
    * IP listeners keyed by the hex form of a record's remoteDeviceId. A list is removed once it
    * receives its IP, and every remaining list gets null values when a round resets.
    */
   private Map<String, List<LanIpCallback>> callbacksByDeviceId;
   /**
    * Round listeners: finishDiscovery hands them the found records and clears them, and
    * resetDiscovery gives any left over a null list.
    */
   private List<LanSdpCallback> discoveryCallbacks;

   private LanSdpManager() {
      this.discoveryTimeoutTask = ()->{
         this.onDiscoveryTimeout();
      };
      // Builds the advertised service from every queued record, putting the id filter in the
      // "data" attribute and the Bluetooth adapter name in "name". A filter already in
      // registeredServices is skipped, which is why reRegister posts an unregister first to clear
      // that list.
      this.registerTask = new Runnable() {
         @Override
         public void run() {
            try {
               Logger2.debug(LanSdpManager.TAG, "start nsd register...");
               List<byte[]> deviceIds = new ArrayList();
               // Locks the same monitor as the synchronized methods, so the queue is not read
               // while addLanSdpData is changing records.
               synchronized(LanSdpManager.getInstance()) {
                  Iterator iterator = LanSdpManager.this.lanSdpDataQueue.iterator();

                  while(iterator.hasNext()) {
                     LanSdpData data = (LanSdpData)iterator.next();
                     deviceIds.add(data.spDeviceId);
                  }
               }

               DeviceIdInfoList.init();
               byte[] filter = DeviceIdInfoList.buildFilter(deviceIds);
               LanServiceRegistrar.ServiceAttributesBuilder bd = new LanServiceRegistrar.ServiceAttributesBuilder();
               if (filter != null && filter.length != 0) {
                  bd.filter = filter;
                  bd = bd.addAttribute("data", filter);
               } else {
                  Logger2.warn(LanServiceRegistrar.TAG, "filter == null or filter.length == 0, return ...");
               }

               String nickName = BluetoothAdapter.getDefaultAdapter().getName();
               byte[] deviceName = nickName.getBytes();
               if (deviceName != null && deviceName.length != 0) {
                  bd.deviceName = deviceName;
                  bd = bd.addAttribute("name", deviceName);
               } else {
                  Logger2.warn(LanServiceRegistrar.TAG, "deviceName == null or deviceName.length == 0, return ...");
               }

               LanServiceRegistrar.ServiceAttributes attributes = new LanServiceRegistrar.ServiceAttributes(bd.attributes);
               LanServiceRegistrar registrar = LanServiceRegistrar.getInstance(AppContext.getContext());
               String filterStr = HexUtils.bytesToHex(filter);
               // Keyed by the hex filter, so the same set of ids is advertised at most once until
               // unregisterService clears the list.
               if (!registrar.registeredServices.contains(filterStr)) {
                  registrar.nsdManager = (NsdManager)registrar.context.getSystemService("servicediscovery");
                  registrar.registrationListener = new LanRegistrationListener(registrar);
                  registrar.registerTime = System.currentTimeMillis();
                  // The multicast lock taken here is released in unregisterService when the same
                  // config flag is on.
                  if (AppConfig.getInstance().isMulticastLockEnabled()) {
                     MulticastLockHelper.setMulticastEnabled(AppContext.getContext(), true);
                  }

                  registrar.nsdManager.registerService(LanServiceRegistrar.buildServiceInfo(attributes, filterStr), NsdManager.PROTOCOL_DNS_SD, registrar.registrationListener);
                  registrar.registeredServices.add(filterStr);
                  return;
               }

               Logger2.debug(LanServiceRegistrar.TAG, "register: already registered " + filterStr);
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      };
      this.unregisterTask = ()->{
         unregisterService();
      };
      this.checkPairedLanTask = ()->{
         this.checkIfPairedLan();
      };
      this.stopDiscoveryTask = ()->{
         stopDiscovery();
      };
      // Passed to DefaultNetworkMonitor when a new record is created. A new network starts a
      // discovery round, and a lost one withdraws the advertised service and forces any running
      // round to finish as lost.
      this.networkCallback = new ConnectivityManager.NetworkCallback() {
         @Override
         public void onAvailable(Network network) {
            super.onAvailable(network);
            LanSdpManager.this.onNetworkAvailable();
         }

         @Override
         public void onLost(Network network) {
            super.onLost(network);
            LanSdpManager.this.stopRegister();
            LanSdpManager.this.finishDiscoveryOnLost();
         }
      };
      this.lanSdpDataQueue = new LinkedBlockingDeque();
      this.callbacksByDeviceId = new ConcurrentHashMap();
      this.discoveryCallbacks = new CopyOnWriteArrayList();
      // Starts idle.
      currentSPDeviceIndex = new AtomicInteger(-1);
   }

   /**
    * Collects the non-null combined ids of all records, in queue order, for the discovery filter;
    * returns null rather than an empty array when there are none.
    */
   private synchronized byte[][] getDeviceIds() {
      Queue<byte[]> deviceIdBeans = new LinkedBlockingDeque();
      Iterator bean = this.lanSdpDataQueue.iterator();

      while(bean.hasNext()) {
         LanSdpData bean1 = (LanSdpData)bean.next();
         byte[] deviceId = bean1.spDeviceId;
         if (deviceId != null) {
            deviceIdBeans.add(deviceId);
         }
      }

      return deviceIdBeans.isEmpty() ? null : (byte[][])deviceIdBeans.toArray(new byte[0][]);
   }

   /**
    * Double-checked locking on the volatile field creates the singleton once.
    */
   public static LanSdpManager getInstance() {
      if (instance == null) {
         synchronized(LanSdpManager.class) {
            if (instance == null) {
               instance = new LanSdpManager();
            }
         }
      }

      return instance;
   }

   /**
    * Runs the discovery check on the executor thread, after any database writes already queued
    * there.
    */
   public final void onNetworkAvailable() {
      this.postToDbExecutor(this.checkPairedLanTask);
   }

   /**
    * Stores or refreshes the record for one seeker/provider pair taken from a search result; all
    * four ids must be non-null, or the call only logs. The combined id from DeviceIdInfoList
    * identifies the record. remoteDeviceId and modelId are copied only when the record is new,
    * while kscAlias and the jump target are refreshed on every call. With isSeeker false the
    * remote id is the provider id and a discovery round follows; with true the seeker id is kept
    * and the service is re-registered.
    */
   public final synchronized void addLanSdpData(boolean isSeeker, NsdSearchCallback callback) {
      byte[] seekerDeviceId = callback.seekerDeviceId;
      byte[] providerDeviceId = callback.providerDeviceId;
      if (seekerDeviceId != null && providerDeviceId != null) {
         byte[] modelId = callback.modelId;
         if (modelId == null) {
            Logger2.warn(TAG, "modelId is null, could not add data!");
         } else {
            byte[] kscAlias = callback.kscAlias;
            if (kscAlias == null) {
               Logger2.warn(TAG, "kscAlias is null, could not add data!");
            } else {
               // The cap is checked before the duplicate lookup. With 11 records the head is
               // evicted and deleted from the database even when the incoming pair already exists,
               // so the queue holds at most 11 after adding.
               if (this.lanSdpDataQueue.size() > 10) {
                  Logger2.warn(TAG, "the size of lan data reached max, remove older one");
                  LanSdpData jumpToApp = (LanSdpData)this.lanSdpDataQueue.poll();
                  if (jumpToApp != null) {
                     this.deleteLanSdpData(jumpToApp.spDeviceId);
                  }
               }

               String jumpToApp1 = callback.nsdAppJumpTo;
               String ipAddress = callback.ipAddress;
               String routeInfo = callback.routeInfo;
               byte[] seekerId = seekerDeviceId;
               if (!isSeeker) {
                  seekerId = providerDeviceId;
               }

               Logger2.debug(TAG, "addLanSdpData:  seeker = " + LogMasker.maskBytes(seekerDeviceId) + " provider = " + LogMasker.maskBytes(providerDeviceId) + " modelId = " + LogMasker.maskBytes(modelId) + " kscAlias = " + LogMasker.maskBytes(kscAlias) + " nsdAppJumpTo = " + jumpToApp1);
               boolean needCreate = true;
               LanSdpData data = null;
               DeviceIdInfoList.init();
               // The combined id is the lookup key, so a repeated pair updates the existing record
               // in place.
               byte[] idBean = DeviceIdInfoList.buildDeviceId(seekerDeviceId, providerDeviceId);
               Iterator iterator = this.lanSdpDataQueue.iterator();

               while(iterator.hasNext()) {
                  LanSdpData existed = (LanSdpData)iterator.next();
                  if (Arrays.equals(idBean, existed.spDeviceId)) {
                     needCreate = false;
                     data = existed;
                     break;
                  }
               }

               if (needCreate) {
                  data = new LanSdpData();
                  // The record is queued before its fields are filled; the monitor held by this
                  // method keeps other synchronized readers from seeing it half built.
                  this.lanSdpDataQueue.offer(data);
                  data.spDeviceId = idBean;
                  data.remoteDeviceId = new byte[seekerId.length];
                  data.modelId = new byte[modelId.length];
                  ByteArrayUtils2.arrayCopy(seekerId, 0, data.remoteDeviceId, 0, seekerId.length);
                  ByteArrayUtils2.arrayCopy(modelId, 0, data.modelId, 0, modelId.length);
                  DefaultNetworkMonitor.getInstance().addCallback(this.networkCallback);
               }

               data.kscAlias = new byte[kscAlias.length];
               ByteArrayUtils2.arrayCopy(kscAlias, 0, data.kscAlias, 0, kscAlias.length);
               data.nsdJumpToApp = jumpToApp1;
               // A result with an IP replaces the cached address and route. Without one, the old
               // address is kept but the record is unbound from its route, so checkIfPairedLan
               // counts it on any access point.
               if (!TextUtils.isEmpty(ipAddress)) {
                  Logger2.debug(TAG, "lan pair, update lan");
                  data.ipAddress = ipAddress;
                  data.routeInfo = routeInfo;
               } else {
                  data.isBindToCurrentRoute = false;
               }

               // Persisted through the executor, so the write lands before the discovery or
               // registration tasks posted below.
               this.insertLanSdpData(data);
               if (!isSeeker) {
                  this.onNetworkAvailable();
               } else {
                  this.reRegister();
               }

            }
         }
      } else {
         Logger2.warn(TAG, "seekerDeviceId or providerDeviceId is null, could not add data!");
      }
   }

   /**
    * Both tasks go to the single executor thread in order, so the old registration and its
    * registeredServices entry are gone before the new filter is advertised.
    */
   private synchronized void reRegister() {
      this.postToDbExecutor(this.unregisterTask);
      this.postToDbExecutor(this.registerTask);
   }

   /**
    * Only withdraws the service; nothing advertises again until reRegister runs.
    */
   public final void stopRegister() {
      this.postToDbExecutor(this.unregisterTask);
   }

   /**
    * Runs on the executor; clearing the holder's discoverer lets a later round install a new one.
    */
   private static void stopDiscovery() {
      Logger2.debug(TAG, "stop nsd discovery...");
      NsdManagerHolder nsdManagerHolder = NsdManagerHolder.getInstance(AppContext.getContext());
      NsdDiscoverer discoverer = nsdManagerHolder.discoverer;
      if (discoverer != null) {
         discoverer.stop();
         nsdManagerHolder.discoverer = null;
      }
   }

   /**
    * Clears registeredServices first so the next registerTask is not skipped. It then unregisters
    * the listener and releases the multicast lock only when both manager and listener exist, and
    * finally drops both references.
    */
   private static void unregisterService() {
      Logger2.debug(TAG, "start nsd unregister");
      LanServiceRegistrar registrar = LanServiceRegistrar.getInstance(AppContext.getContext());
      List<String> registeredServices = registrar.registeredServices;
      if (registeredServices != null && !registeredServices.isEmpty()) {
         registrar.registeredServices.clear();
      }

      NsdManager nsdManager = registrar.nsdManager;
      if (nsdManager != null) {
         NsdManager.RegistrationListener listener = registrar.registrationListener;
         if (listener != null) {
            nsdManager.unregisterService(listener);
            if (AppConfig.getInstance().isMulticastLockEnabled()) {
               MulticastLockHelper.setMulticastEnabled(AppContext.getContext(), false);
            }
         }
      }

      if (registrar.registrationListener != null) {
         registrar.registrationListener = null;
      }

      if (registrar.nsdManager != null) {
         registrar.nsdManager = null;
      }
   }

   /**
    * Starts a discovery round unless one is already running. It returns true in that case and when
    * a round starts, and false when Wi-Fi is off, the BSSID is empty, or no record applies. A
    * record applies when it is unbound or its saved route shares the current BSSID's prefix; only
    * those are counted, though the NSD filter carries every record's id. Example: three records,
    * one unbound and one matching the access point, give sSPDeviceNum 2.
    */
   private synchronized boolean checkIfPairedLan() {
      boolean isPossiblePairedLan = false;
      if (currentSPDeviceIndex.get() != -1) {
         Logger2.error(TAG, "checkIfPairedLAN: SDP discovering, ignore this request...");
         isPossiblePairedLan = true;
      }

      if (isPossiblePairedLan) {
         return true;
      } else {
         String route = WifiUtils.getBssid(AppContext.getContext());
         boolean checkEnvironment = false;
         WifiManager wifiManager = (WifiManager) AppContext.getContext().getSystemService("wifi");
         if (!wifiManager.isWifiEnabled()) {
            Logger2.warn(TAG, "checkIfPairedLAN: wifi is not enable, return...");
         } else if (TextUtils.isEmpty(route)) {
            Logger2.warn(TAG, "checkIfPairedLAN: route is null or empty...");
         } else {
            int deviceNum = 0;
            Iterator iterator = this.lanSdpDataQueue.iterator();

            while(iterator.hasNext()) {
               LanSdpData data = (LanSdpData)iterator.next();
               if (!data.isBindToCurrentRoute || WifiUtils.isSameMacPrefix(route, data.routeInfo)) {
                  ++deviceNum;
               }
            }

            if (deviceNum != 0) {
               // Clears found flags from the last round so that updateLanSdpData accepts each
               // record once in this round.
               Iterator resetIterator = this.lanSdpDataQueue.iterator();

               while(resetIterator.hasNext()) {
                  LanSdpData data = (LanSdpData)resetIterator.next();
                  data.isPaired = false;
               }

               currentSPDeviceIndex.set(0);
               sSPDeviceNum = deviceNum;
               checkEnvironment = true;
            } else {
               Logger2.warn(TAG, "checkEnvironment: related lan sdp data is empty...");
            }
         }

         if (!checkEnvironment) {
            return false;
         } else {
            Logger2.debug(TAG, "start nsd discovery...");
            this.discoveryStartTime = System.currentTimeMillis();
            // Ten seconds after the start, onDiscoveryTimeout ends the round with whatever has
            // been found.
            handler.postDelayed(this.discoveryTimeoutTask, 10000L);
            NsdManagerHolder nsdManagerHolder = NsdManagerHolder.getInstance(AppContext.getContext());
            LanServiceListener listener = new LanServiceListener() {
               @Override
               public void onServiceResolved(LanInfo serviceInfo) {
                  String hostAddr = serviceInfo.hostAddress;
                  if (isSelfOrDifferentNet(hostAddr)) {
                     Logger2.debug(TAG, "LanSdpManager return local or p2p :" + LogMasker.maskString(hostAddr) + ", ignore...");
                  } else if (isDefaultRouteIp(hostAddr)) {
                     Logger2.debug(TAG, "LanSdpManager return default route:" + LogMasker.maskString(hostAddr) + ", ignore...");
                  } else if (!LanSdpManager.this.updateLanSdpData(route, serviceInfo)) {
                     Logger2.debug(TAG, "LanSdpManager return old or mismatched service:" + LogMasker.maskString(hostAddr) + " , ignore...");
                  } else {
                     Logger2.debug(TAG, "LanSdpManager, onDeviceFounded: " + serviceInfo.toString() + " \ncost = " + (System.currentTimeMillis() - LanSdpManager.this.discoveryStartTime));
                     LanSdpManager.this.finishDiscovery(false);
                  }
               }

               @Override
               public void onFailure(int errorCode) {
                  Logger2.error(TAG, "LanSdpManager, onError: " + errorCode + " \ncost = " + (System.currentTimeMillis() - LanSdpManager.this.discoveryStartTime));
                  synchronized(LanSdpManager.this) {
                     LanSdpManager.handler.removeCallbacks(LanSdpManager.this.discoveryTimeoutTask);
                  }

                  LanSdpManager.this.resetDiscovery(false);
               }
            };
            // The filter holds all queued ids, not only the counted ones.
            byte[][] deviceIds = this.getDeviceIds();
            LanDeviceFilter filter = new LanDeviceFilter();
            filter.deviceIds = deviceIds;
            NsdManager systemService = (NsdManager) AppContextHolder.getInstance(nsdManagerHolder.context).context.getSystemService("servicediscovery");
            (nsdManagerHolder.discoverer = new NsdDiscoveryManager(systemService, filter)).start(listener);
            return true;
         }
      }
   }

   /**
    * Sets the counter to the expected count so the next increment ends the round at once, with
    * lost-network handling: no cached IP is tried and the service is not re-registered. When idle
    * the count is 0, so the counter becomes 1 and the finish path still runs.
    */
   private synchronized void finishDiscoveryOnLost() {
      currentSPDeviceIndex.set(sSPDeviceNum);
      this.finishDiscovery(true);
   }

   /**
    * Called once per match: it increments the counter and returns until the counter reaches
    * sSPDeviceNum, e.g. with 3 expected it returns at 1 and 2 and finishes at 3. Found records are
    * reported and their flag is cleared. Each missing record gets an upload event. If the network
    * is still up, the BSSID is the same and a cached IP exists, the app is also launched with that
    * cached IP.
    */
   private synchronized void finishDiscovery(boolean lostAllPairDeviceNetwork) {
      int lastFoundSPDeviceIndex = currentSPDeviceIndex.incrementAndGet();
      Logger2.error(TAG, "LanSdpManager, currentSPDeviceIndex:" + lastFoundSPDeviceIndex + " sSPDeviceNum = " + sSPDeviceNum);
      if (lastFoundSPDeviceIndex < sSPDeviceNum) {
         return;
      } else {
         handler.removeCallbacks(this.discoveryTimeoutTask);
         List<LanSdpData> finished = new ArrayList();
         Iterator bean = this.lanSdpDataQueue.iterator();

         LanSdpData data;
         while(bean.hasNext()) {
            data = (LanSdpData)bean.next();
            if (data.isPaired) {
               finished.add(data);
               data.isPaired = false;
            } else {
               Logger2.debug(TAG, "nsd discovery did not return, bean route:" + LogMasker.maskString(data.routeInfo) + "  lan:" + LogMasker.maskString(data.ipAddress) + " current route:" + LogMasker.maskString(WifiUtils.getBssid(AppContext.getContext())));
               // The exact BSSID check here is stricter than the prefix match used when counting
               // records.
               if (!lostAllPairDeviceNetwork && WifiUtils.isSameMac(WifiUtils.getBssid(AppContext.getContext()), data.routeInfo) && !TextUtils.isEmpty(data.ipAddress)) {
                  Logger2.debug(TAG, "nsd discovery did not return, but cache is not empty, try to connect...");
                  jumpToApp(data);
               }

               FastPairUploader uploader = FastPairUploader.getInstance();
               System.currentTimeMillis();
               LogMasker.maskString(WifiUtils.getBssid(AppContext.getContext()));
               uploader.uploadNsdDiscovery();
            }
         }

         Logger2.error(TAG, "LanSdpManager, Discovery Device Finished, size of device found = " + finished.size());
         // Listeners get the found list once and are cleared, so resetDiscovery below does not
         // also send them null.
         if (!this.discoveryCallbacks.isEmpty()) {
            Iterator iterator = this.discoveryCallbacks.iterator();

            while(iterator.hasNext()) {
               LanSdpCallback callback = (LanSdpCallback)iterator.next();
               callback.onFinished(finished);
            }

            this.discoveryCallbacks.clear();
         }

         this.resetDiscovery(lostAllPairDeviceNetwork);
      }
   }

   /**
    * True for this device's own Wi-Fi IP or any address outside its subnet; the caller ignores
    * both as peers.
    */
   private static boolean isSelfOrDifferentNet(String hostAddr) {
      Context context = AppContext.getContext();
      String loacl = WifiUtils.intToIp(WifiUtils.getIpAddress(context));
      boolean localAddr = hostAddr.equals(loacl);
      boolean sameNet = WifiUtils.isSameSubnet(context, hostAddr, loacl);
      Logger2.debug(TAG, "is self: " + localAddr + ", under same net:" + sameNet);
      return localAddr || !sameNet;
   }

   /**
    * Matches the Wi-Fi gateway address, which the caller then ignores as a peer.
    */
   private static boolean isDefaultRouteIp(String hostAddress) {
      String gatewayIp = WifiUtils.getGatewayIp(AppContext.getContext());
      return gatewayIp.equals(hostAddress);
   }

   /**
    * Finds the first record whose remoteDeviceId in hex equals the given string, unbinds it from
    * its route and persists it, so later rounds count it on any access point. An unknown id
    * changes nothing.
    */
   public synchronized void updateRouteOfLanSdpData(String deviceIdStr) {
      Logger2.debug(TAG, "updateRouteOfLanSdpData to null");
      Iterator iterator = this.lanSdpDataQueue.iterator();

      while(iterator.hasNext()) {
         LanSdpData bean = (LanSdpData)iterator.next();
         String spDeviceId = HexUtils.bytesToHex(bean.remoteDeviceId);
         if (deviceIdStr.equals(spDeviceId)) {
            bean.isBindToCurrentRoute = false;
            this.insertLanSdpData(bean);
            break;
         }
      }

   }

   /**
    * Marks the entry whose combined id equals the service's id as found, launches the app,
    * persists it and notifies the IP callbacks once. Entries already marked found are skipped.
    */
   private synchronized boolean updateLanSdpData(String routeInfo, LanInfo serviceInfo) {
      // Fields are set before the launch and the save, so both see the new IP, name and route. A
      // true result tells the caller to count one find.
      Iterator iterator = this.lanSdpDataQueue.iterator();

      while(iterator.hasNext()) {
         LanSdpData bean = (LanSdpData)iterator.next();
         if (bean.isPaired) {
            Logger2.debug(TAG, "Service already found, return:" + LogMasker.maskString(bean.deviceName));
            continue;
         }

         byte[] receivedId = serviceInfo.spDeviceId;
         if (Arrays.equals(receivedId, bean.spDeviceId)) {
            // The advertised "name" attribute becomes the display name, decoded with the platform
            // default charset; it is empty when the attribute is absent.
            byte[] name = (byte[])serviceInfo.attributes.get("name");
            if (name == null) {
               bean.deviceName = "";
            } else {
               bean.deviceName = new String(name);
            }

            bean.isPaired = true;
            bean.ipAddress = serviceInfo.hostAddress;
            // The route stored is the BSSID read when the round started, not when this service
            // resolved.
            bean.routeInfo = routeInfo;
            bean.isBindToCurrentRoute = true;
            Logger2.debug(TAG, "updateLanSdpData: device name = " + LogMasker.maskString(bean.deviceName) + ", new lan = " + LogMasker.maskString(bean.ipAddress));
            jumpToApp(bean);
            this.insertLanSdpData(bean);
            String deviceIdStr = HexUtils.bytesToHex(bean.remoteDeviceId);
            List<LanIpCallback> callbacks = (List)this.callbacksByDeviceId.get(deviceIdStr);
            if (callbacks != null) {
               Logger2.debug(TAG, "onDeviceFoundBySdp: onLanCacheIpCallbacks for deviceId " + LogMasker.maskString(deviceIdStr));
               Iterator callbackIterator = callbacks.iterator();

               while(callbackIterator.hasNext()) {
                  LanIpCallback callback = (LanIpCallback)callbackIterator.next();
                  callback.onFound(deviceIdStr, bean.ipAddress);
               }

               // Removing the list after delivery keeps these listeners from also receiving the
               // null call in resetDiscovery.
               this.callbacksByDeviceId.remove(deviceIdStr);
            } else {
               Logger2.debug(TAG, "onDeviceFoundBySdp: has no related callback for this deviceId");
            }

            return true;
         }

         Logger2.debug(TAG, "spDeviceId not match, check next device, nsd sp_device:" + LogMasker.maskBytes(serviceInfo.spDeviceId) + " lan sp_device:" + LogMasker.maskBytes(bean.spDeviceId));
      }

      return false;
   }

   /**
    * The jump target must be "package/class/action"; a null value, or a split that does not give
    * exactly three parts, only logs. The intent carries the record's IP, its remote id in hex, the
    * display name, a fixed connect type and a one-entry list with kscAlias in hex. An upload event
    * is sent whether the launch succeeds or throws.
    */
   private static void jumpToApp(LanSdpData data) {
      Logger2.debug(TAG, "start jumping to app..");
      String appToJump = data.nsdJumpToApp;
      if (appToJump == null) {
         Logger2.error(TAG, "nsd jump to app failed, empty component name ");
      } else {
         String[] param = appToJump.split("/");
         if (param.length != 3) {
            Logger2.error(TAG, "nsd jump to app failed, error parsing component name ");
         } else {
            String packageName = param[0];
            String className = param[1];
            String action = param[2];

            try {
               Intent intent = new Intent();
               intent.putExtra("extra_provider_ip", data.ipAddress);
               intent.putExtra("extra_device_id", HexUtils.bytesToHex(data.remoteDeviceId));
               intent.putExtra("extra_nick_name", data.deviceName);
               intent.putExtra("extra_connect_type", 8);
               ArrayList<String> list = new ArrayList();
               list.add(HexUtils.bytesToHex(data.kscAlias));
               intent.putStringArrayListExtra("extra_ksc_alias", list);
               ComponentJumper.jumpToComponent(intent, packageName, className, action);
               FastPairUploader uploader = FastPairUploader.getInstance();
               System.currentTimeMillis();
               LogMasker.maskString(data.ipAddress);
               LogMasker.maskString(WifiUtils.getBssid(AppContext.getContext()));
               uploader.uploadNsdDiscovery();
            } catch (Exception e) {
               Logger2.debug(TAG, "error jumping to third app:" + e);
               FastPairUploader uploader = FastPairUploader.getInstance();
               System.currentTimeMillis();
               LogMasker.maskString(data.ipAddress);
               LogMasker.maskString(WifiUtils.getBssid(AppContext.getContext()));
               uploader.uploadNsdDiscovery();
            }

         }
      }
   }

   /**
    * Sets the counter to the expected count so finishDiscovery's increment passes the limit and
    * ends the round with partial results, still trying cached IPs. Example: 1 of 3 found, counter
    * set to 3, incremented to 4, round ends.
    */
   private void onDiscoveryTimeout() {
      Logger2.warn(TAG, "Lan Sdp timeout, currentDeviceIndex = " + currentSPDeviceIndex.get() + " totalDeviceNum = " + sSPDeviceNum);
      Logger2.warn(TAG, "Lan Sdp timeout, ending sdp process even though not all paired devices are found...");
      currentSPDeviceIndex.set(sSPDeviceNum);
      this.finishDiscovery(false);
   }

   /**
    * Returns the round state to idle and queues stopDiscovery. It then either re-advertises the
    * service or, after a network loss, releases multicast without re-registering. Any IP listener
    * not yet served and any round listener not yet cleared receives null values before both
    * collections are emptied.
    */
   private void resetDiscovery(boolean lostAllPairDeviceNetwork) {
      sSPDeviceNum = 0;
      currentSPDeviceIndex.set(-1);
      this.postToDbExecutor(this.stopDiscoveryTask);
      if (!lostAllPairDeviceNetwork) {
         this.reRegister();
      } else {
         MulticastLockHelper.setMulticastEnabled(AppContext.getContext(), false);
      }

      Iterator callbackLists = this.callbacksByDeviceId.values().iterator();

      List callbacks;
      while(callbackLists.hasNext()) {
         callbacks = (List)callbackLists.next();
         Iterator callbackIterator = callbacks.iterator();

         while(callbackIterator.hasNext()) {
            LanIpCallback callback = (LanIpCallback)callbackIterator.next();
            callback.onFound((String)null, (String)null);
         }
      }

      Iterator sdpCallbacks = this.discoveryCallbacks.iterator();

      while(sdpCallbacks.hasNext()) {
         ((LanSdpCallback)sdpCallbacks.next()).onFinished((List) null);
      }

      this.callbacksByDeviceId.clear();
      this.discoveryCallbacks.clear();
   }

   /**
    * The posted task captures the record reference itself, so changes made to it before the task
    * runs are saved as well.
    */
   private void insertLanSdpData(LanSdpData beanToInsert) {
      Logger2.debug(TAG, "insertLanSdpDataIntoDb:" + beanToInsert);
      this.postToDbExecutor(()-> {
         insertIntoDb(beanToInsert);
      });
   }

   /**
    * Queued behind earlier writes on the same thread.
    */
   private void deleteLanSdpData(byte[] spDeviceId) {
      Logger2.debug(TAG, "deleteLanSdpDataFromDb:" + HexUtils.bytesToHex(spDeviceId));
      this.postToDbExecutor(()-> {
         deleteFromDb(spDeviceId);
      });
   }

   /**
    * Lazily creates a one-thread executor with a 100-slot queue, so tasks run one at a time in
    * posting order. When the queue is full, AbortPolicy makes execute throw
    * RejectedExecutionException. The 60-second keep-alive does not apply to the core thread, so
    * the worker stays once started.
    */
   private synchronized void postToDbExecutor(Runnable task) {
      if (this.dbExecutor == null) {
         Logger2.debug(TAG, "mDbExecutor is null, create a new one");
         this.dbExecutor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(100), (r)-> {
            return newDbThread(r);
         }, new ThreadPoolExecutor.AbortPolicy());
      }

      this.dbExecutor.execute(task);
   }

   private static Thread newDbThread(Runnable runnable) {
      return new Thread(runnable, "lan_persist");
   }

   /**
    * Holds the singleton lock while reading all stored rows and copying the id of any row with the
    * same combined id onto the record, so the saved record carries that row's id. If several rows
    * match, the last one's id wins.
    */
   private static void insertIntoDb(LanSdpData bean) {
      synchronized(getInstance()) {
         List<LanSdpData> list = DeviceInfoRepository.Holder.INSTANCE.loadAll();
         Iterator iterator = list.iterator();

         while(iterator.hasNext()) {
            LanSdpData existBean = (LanSdpData)iterator.next();
            if (Arrays.equals(bean.spDeviceId, existBean.spDeviceId)) {
               bean.id = existBean.id;
            }
         }

         DeviceInfoRepository.Holder.INSTANCE.save(bean);
      }
   }

   private static void deleteFromDb(byte[] spDeviceId) {
      DeviceInfoRepository.Holder.INSTANCE.delete(spDeviceId);
   }

   /**
    * Receives the found records when a round ends, or null when the round is reset without
    * finishing.
    */
   public static interface LanSdpCallback {
      void onFinished(List<LanSdpData> beans);
   }

   /**
    * Receives the remote id in hex and its IP when found, or two nulls when the round resets.
    */
   public static interface LanIpCallback {
      void onFound(String deviceId, String ip);
   }

   static {
      TAG = "NSD_" + LanSdpManager.class.getSimpleName();
      sSPDeviceNum = 0;
      // The handler is created only when the shared fp-daemon looper exists.
      Looper looper = HandlerThreadPool.getInstance().getLooper("fp-daemon");
      if (looper != null) {
         handler = new Handler(looper);
      }

   }
}
