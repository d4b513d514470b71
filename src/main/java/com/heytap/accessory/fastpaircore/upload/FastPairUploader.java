/*
 * A single shared uploader for pairing and reconnect results. Each upload method reads the
 * listener field once into a local and returns after a verbose log if it is null. The methods that
 * take an id then hex-encode it.
 */
package com.heytap.accessory.fastpaircore.upload;

import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

public class FastPairUploader {
    public static final String TAG = "FastPairUploader";
    private UploadListener listener;
    /**
     * volatile ensures that a thread reading a non-null instance without taking the lock sees a
     * fully constructed object.
     */
    private volatile static FastPairUploader instance;

    private FastPairUploader() {
        
    }
    
    public static FastPairUploader getInstance() {
        // Double-checked locking: the second null check inside the lock stops two threads that
        // both saw null from creating two instances.
        if (instance == null) {
            synchronized (FastPairUploader.class) {
                if (instance == null) {
                    instance = new FastPairUploader();
                }
            }
        }
        return instance;
    }

    public final void uploadFastPairResult(byte[] deviceId) {
        // The field is read once, so a concurrent change cannot slip in between the null check and
        // the use.
        final UploadListener util = this.listener;
        if (util == null) {
            Logger2.verbose(TAG, "uploadFastPairResult failed");
            return;
        }
        
        HexUtils.bytesToHex(deviceId);
    }

    public final void uploadNsdDiscovery() {
        final UploadListener util = this.listener;
        if (util == null) {
            Logger2.verbose(TAG, "uploadNsdDiscovery failed");
            return;
        }
    }

    public final void uploadReconnectDeviceDiscovery(byte[] accountKey) {
        final UploadListener util = this.listener;
        if (util == null) {
            Logger2.verbose(TAG, "uploadReconnectDeviceDiscovery failed");
            return;
        }
        
        HexUtils.bytesToHex(accountKey);
    }

    public final void uploadNsdRegister() {
        final UploadListener util = this.listener;
        if (util == null) {
            Logger2.verbose(TAG, "uploadNsdRegister failed");
            return;
        }
    }

    public final void uploadReconnectResult(byte[] accountKey) {
        final UploadListener util = this.listener;
        if (util == null) {
            Logger2.verbose(TAG, "uploadReconnectResult failed");
            return;
        }
        
        HexUtils.bytesToHex(accountKey);
    }
}
