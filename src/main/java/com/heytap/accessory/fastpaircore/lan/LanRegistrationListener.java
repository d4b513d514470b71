/*
 * Receives NsdManager results for a service registration. Failures are only logged with their
 * error code. Successful registration and successful unregistration each call
 * FastPairUploader.uploadNsdRegister and write an info log.
 */
package com.heytap.accessory.fastpaircore.lan;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.lan.wifi.WifiUtils;
import com.heytap.accessory.fastpaircore.upload.FastPairUploader;
import com.heytap.accessory.fastpaircore.utils.AppContext;

final class LanRegistrationListener implements NsdManager.RegistrationListener {
    /**
     * Used only to read registerTime, so the log can report how long registration took.
     */
    final LanServiceRegistrar registrar;

    LanRegistrationListener(LanServiceRegistrar lanServiceRegistrar) {
        this.registrar = lanServiceRegistrar;
    }

    @Override
    public final void onRegistrationFailed(NsdServiceInfo nsdServiceInfo, int errorCode) {
        Logger2.error(LanServiceRegistrar.TAG, String.format("OnRegistrationFailed %s, errorCode %s ", nsdServiceInfo.getServiceName(), errorCode));
    }

    @Override
    public final void onServiceRegistered(NsdServiceInfo nsdServiceInfo) {
        FastPairUploader instance = FastPairUploader.getInstance();
        String serviceName = nsdServiceInfo.getServiceName();
        String bssid = LogMasker.mask(WifiUtils.getBssid(AppContext.getContext()));
        instance.uploadNsdRegister();
        // The cost is wall-clock milliseconds since registrar.registerTime. If that field is still
        // 0, the logged figure is the whole current epoch time.
        Logger2.info(LanServiceRegistrar.TAG, String.format("OnServiceRegistered %s", nsdServiceInfo.getServiceName()) + " cost = " + (System.currentTimeMillis() - this.registrar.registerTime));
    }

    @Override
    public final void onServiceUnregistered(NsdServiceInfo nsdServiceInfo) {
        FastPairUploader instance = FastPairUploader.getInstance();
        String serviceName = nsdServiceInfo.getServiceName();
        String bssid = LogMasker.mask(WifiUtils.getBssid(AppContext.getContext()));
        // Uses the same argument-less upload call as onServiceRegistered, so this call site does
        // not tell the two events apart.
        instance.uploadNsdRegister();
        Logger2.info(LanServiceRegistrar.TAG, String.format("onServiceUnregistered %s", nsdServiceInfo.getServiceName()));
    }

    @Override
    public final void onUnregistrationFailed(NsdServiceInfo nsdServiceInfo, int errorCode) {
        Logger2.error(LanServiceRegistrar.TAG, String.format("OnUnregistrationFailed %s, errorCode %s ", nsdServiceInfo.getServiceName(), errorCode));
    }
}
