/*
 * Observer that UdtVideoClient registers with the native UDT client, holding only that client and
 * no connection id.
 */
package app.stream.transport;

import com.heytap.ars.jni.UDTClientJNI;

public final class UdtClientListener implements UDTClientJNI.ChannelObserver {

    public final UdtVideoClient client;

    public UdtClientListener(UdtVideoClient client) {
        this.client = client;
    }
}
