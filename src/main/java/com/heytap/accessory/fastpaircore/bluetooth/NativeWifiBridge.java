package com.heytap.accessory.fastpaircore.bluetooth;

import android.content.Context;

import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.utils.AppContext;

/**
 * The vendor's Wi-Fi extensions for P2P (NFC trigger, external peer address, autonomous group
 * owner for PCs, 5 GHz P2P), reached by reflection on the vendor Wi-Fi manager. Where the vendor
 * class or method is absent the call is only logged as unsupported.
 */
public final class NativeWifiBridge {
    private static final String TAG = "NativeWifiBridge";
    private static final NativeWifiBridge INSTANCE = new NativeWifiBridge();

    private NativeWifiBridge() {
    }

    public static NativeWifiBridge getInstance() {
        return INSTANCE;
    }

    private void invoke(String method, Class<?>[] types, Object... args) {
        try {
            Class<?> manager = Class.forName("android.net.wifi.OplusWifiManager");
            Object target = manager.getConstructor(Context.class).newInstance(AppContext.getContext());
            manager.getMethod(method, types).invoke(target, args);
        } catch (Exception e) {
            Logger2.info(TAG, method + " is not supported");
        }
    }

    public void setNfcTriggered(boolean enable) {
        invoke("setNfcTriggered", new Class<?>[]{boolean.class}, enable);
    }

    public void saveExternalPeerAddress(String address) {
        invoke("saveExternalPeerAddress", new Class<?>[]{String.class}, address);
    }

    public void setPcAutonomousGo(boolean enable, int frequency, String address) {
        invoke("setPcAutonomousGo", new Class<?>[]{boolean.class, int.class, String.class}, enable, frequency, address);
    }

    public void enableP2p5G() {
        invoke("enableP2p5G", new Class<?>[0]);
    }
}
