/*
 * Singleton that turns remote-control actions into packets and holds the app's event listeners.
 * Every send method builds a packet and funnels it through sendPacket, which asks the shared
 * ConnectionManager to ensure a connection, wraps length and bytes in a DataPackage and enqueues
 * it on PackageSender. Listeners sit in a copy-on-write list and a per-interface map, both handed
 * out live. Device search runs through DiscoveryManager and MulticastManager, forwarding each
 * found device to the caller's callback.
 */
package com.ixlalor.tv.call.api;

import android.content.Context;
import android.view.MotionEvent;

import com.ixlalor.tv.call.api.bean.DataPackage;
import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;
import com.ixlalor.tv.call.api.network.ConnectionManager;
import com.ixlalor.tv.call.api.network.DiscoveryManager;
import com.ixlalor.tv.call.api.network.MulticastManager;
import com.ixlalor.tv.call.api.packet.BinaryPacket;
import com.ixlalor.tv.call.api.packet.ControlPacket;
import com.ixlalor.tv.call.api.packet.EmptyPacket;
import com.ixlalor.tv.call.api.packet.IndexedPacket;
import com.ixlalor.tv.call.api.packet.Packet;
import com.ixlalor.tv.call.api.packet.PairPacket;
import com.ixlalor.tv.call.api.packet.SessionCommand;
import com.ixlalor.tv.call.api.packet.TextFlagPacket;
import com.ixlalor.tv.call.api.packet.TextPacket;
import com.ixlalor.tv.call.api.packet.TouchPacket;
import com.ixlalor.tv.call.api.packet.ValuePacket;
import com.ixlalor.tv.call.api.session.PackageSender;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Of the ApiClient methods only sendText sends anything; the other four throw RuntimeException.
 */
public class TvCallApi implements ApiClient{
    /**
     * Copy-on-write lets the list be iterated while listeners are added or removed. add appends
     * duplicates and remove drops only the first match, so a listener added twice needs two
     * removals.
     */
    private List<EventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Holds one listener per interface class, and a second put for the same class replaces the
     * first. ConcurrentHashMap rejects null, so a null listener throws NullPointerException.
     */
    private Map<Class, EventListener> listenersByType = new ConcurrentHashMap<>();
    /**
     * Set by startScreenRecord; null before the first call and not cleared by stopScreenRecord.
     */
    private String screenSessionId;
    private ConnectionManager wifiConnector = ConnectionManager.getInstance();
    private static volatile TvCallApi instance;
    private TvCallApi(){}
    /**
     * Double-checked locking: the volatile field publishes a fully built instance, and the second
     * check inside the lock stops two threads that both saw null from each creating one.
     */
    public static TvCallApi getInstance(){
        if(instance == null){
            synchronized (TvCallApi.class){
                if(instance == null){
                    instance = new TvCallApi();
                }
            }
        }
        return instance;
    }
    public void resetSession(){
        wifiConnector.ensureConnection();
    }

    public void sendPlay(){
        sendPacket(SessionCommand.createStart());
    }
    public void sendPause(){
        sendPacket(SessionCommand.createStop());
    }
    /**
     * Direction 0 gives packet type 1, direction 1 gives type 2, and anything else gives type 0.
     * For example, sendSpeed(5, 1) sends IndexedPacket.create(2, 5).
     */
    public void sendSpeed(int speed,int direction){
        int type = 0;
        if(direction == 0){
            type = 1;
        }else if(direction == 1){
            type = 2;
        }
        sendPacket(IndexedPacket.create(type,speed));
    }
    public void sendStandby(){
        sendPacket(EmptyPacket.create(0x53));
    }

    /**
     * PairPacket takes tag 1 here, tag 0 in sendVolume and tag 3 in sendMute, with the value
     * second.
     */
    public void sendInput(int source){
        sendPacket(PairPacket.create(1,source));
    }

    public void sendVolume(int volume){
        sendPacket(PairPacket.create(0,volume));
    }
    public void sendMute(int code,boolean enabled){
        sendPacket(PairPacket.create(3,code));
    }

    /**
     * Home, back, menu and ok each use a fixed ControlPacket factory; sendKey carries a
     * caller-given key code instead.
     */
    public void sendHome(){
        sendPacket(ControlPacket.createPrimary());
    }
    public void sendBack(){
        sendPacket(ControlPacket.createSecondary());
    }
    public void sendMenu(){
        sendPacket(ControlPacket.createTertiary());
    }
    public void sendOk(){
        sendPacket(ControlPacket.createQuaternary());
    }

    public void sendKey(int keycode){
       sendPacket(ControlPacket.createWithValue(keycode));
    }

    public void sendTouchDown(MotionEvent event){
        sendPacket(TouchPacket.createDown(event));
    }
    public void sendTouchUp(MotionEvent event){
        sendPacket(TouchPacket.createUp(event));
    }

    public void sendBrightness(int brightness){
        sendPacket(ValuePacket.create(brightness));
    }

    public void sendRawData(int type,byte[] data){
        sendPacket(BinaryPacket.create(type,data));
    }
    /**
     * The connection check runs before bytes are read and enqueued; DataPackage takes
     * packet.getLength() as given, not bytes.length.
     */
    public void sendPacket(Packet packet){
        resetSession();
        byte[] bytes = packet.getBytes();
        DataPackage pkg = new DataPackage(packet.getLength(),bytes);
        PackageSender.getInstance().enqueue(pkg);
    }
    /**
     * The listener and id are stored before the command packet is queued; a later call replaces
     * both.
     */
    public void startScreenRecord(String id,ScreenRecordListener listener){
        listenersByType.put(ScreenRecordListener.class,listener);
        screenSessionId = id;
        sendPacket(TextPacket.create("START_SCREEN_RECORD"));
    }
    public void stopScreenRecord(){
        sendPacket(TextPacket.create("STOP_SCREEN_RECORD"));
    }
    /**
     * This method, requestWithCallback, sendTimer and sendValue throw RuntimeException on every
     * call, so their listeners are never invoked.
     */
    @Override
    public void request(int i, int i1, CompletionListener completionListener) {
        throw new RuntimeException("no impl and use ConnTechHttpAPI");
    }

    @Override
    public void requestWithCallback(int i, CompletionListener completionListener) {
        throw new RuntimeException("no impl and use ConnTechHttpAPI");
    }

    @Override
    public void sendTimer(TimerListener timerListener) {
        throw new RuntimeException("no impl and use ConnTechHttpAPI");
    }

    @Override
    public void sendText(String text, boolean b, int i) {
         sendPacket(TextFlagPacket.create(text,b,i));
    }

    @Override
    public void sendValue(int i, CompletionListener completionListener) {
        throw new RuntimeException("no impl and use ConnTechHttpAPI");
    }
    /**
     * Every add method appends to the same list whatever the type; job and volume listeners come
     * out through removeListener.
     */
    public void addJobListener(JobListener jobListener){
        listeners.add(jobListener);
    }
    public void addVolumeListener(VolumeListener volumeListener){
        listeners.add(volumeListener);
    }
    public void addDataListener(DataListener dataListener){
        listeners.add(dataListener);
    }
    public void addErrorListener(ErrorListener errorListener){
        listeners.add(errorListener);
    }
    public void addControlListener(RemoteControlListener controlListener){
        listeners.add(controlListener);
    }
    public void addListener(EventListener eventListener){
        listeners.add(eventListener);
    }
    /**
     * Removes the first equal entry only; an absent listener leaves the list unchanged.
     */
    public void removeListener(EventListener eventListener){
        listeners.remove(eventListener);
    }
    public void removeDataListener(DataListener dataListener){
        listeners.remove(dataListener);
    }
    public void removeErrorListener(ErrorListener errorListener){
        listeners.remove(errorListener);
    }
    public void removeControlListener(RemoteControlListener controlListener){
        listeners.remove(controlListener);
    }
    /**
     * The context and wrapper are set on the singleton before discovery starts; a null callback
     * still runs discovery but drops every device found.
     */
    public void startDiscovery(Context context, WifiDeviceListener callback){
        DiscoveryManager manager = DiscoveryManager.getInstance();
        manager.setContext(context);
        manager.setListener(new DiscoveryManager.DiscoveryListener() {
            @Override
            public void onDeviceFound(WifiDeviceInfo wifiDeviceInfo) {

                if(callback != null){
                    callback.onWifiDevice(wifiDeviceInfo);
                }
            }
        });
        manager.startDiscovery();
    }
    /**
     * Works like startDiscovery but through MulticastManager, which takes no Context.
     */
    public void startScan(WifiDeviceListener callback){
        MulticastManager manager = MulticastManager.getInstance();
        manager.setListener(new MulticastManager.MulticastListener() {
            @Override
            public void onDeviceFound(WifiDeviceInfo wifiDeviceInfo) {

                if(callback != null){
                    callback.onWifiDevice(wifiDeviceInfo);
                }
            }
        });
        manager.startMulticast();
    }

    /**
     * Installs one callback as the second listener on both managers, so devices from either path
     * reach it; nothing is started here.
     */
    public void registerWifiListener(WifiDeviceCallback callback){
        DiscoveryManager.getInstance().setSecondListener(new DiscoveryManager.DiscoverySecondListener() {
            @Override
            public void onDeviceFound(WifiDeviceInfo wifiDeviceInfo) {
                if(callback != null){
                    callback.onWifiDevice(wifiDeviceInfo);
                }
            }
        });

        MulticastManager.getInstance().setSecondListener(new MulticastManager.MulticastSecondListener() {
            @Override
            public void onDeviceFound(WifiDeviceInfo wifiDeviceInfo) {
                if(callback != null){
                    callback.onWifiDevice(wifiDeviceInfo);
                }
            }
        });


    }


    public void connectDevice(WifiDeviceInfo deviceInfo, SocketListener listener){
        wifiConnector.connect(deviceInfo,listener);
    }
    public void disconnectDevice(){
        wifiConnector.disconnect();
    }
    /**
     * Returns the live list, not a copy, so changes made through it change this object's
     * listeners.
     */
    public List<EventListener> getListeners() {
        return listeners;
    }
    public Map<Class, EventListener> getListenersByType() {
        return listenersByType;
    }
    public String getScreenSessionId() {
        return screenSessionId;
    }
}
