/*
 * A stateless singleton that MirrorManager.initUdt registers as the UDT status listener.
 */
package app.net.conn;

import com.heytap.ars.jni.UDTClientJNI;

public final class UdtCallback implements UDTClientJNI.StatusListener {

    public static final UdtCallback INSTANCE = new UdtCallback();

    private UdtCallback() {
    }

}
