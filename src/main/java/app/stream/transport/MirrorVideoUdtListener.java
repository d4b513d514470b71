/*
 * Observer that UdtMirrorVideoClient.connect registers with the native UDT client, holding that
 * connector and its connection id, both fixed at construction.
 */
package app.stream.transport;

import com.heytap.ars.jni.UDTClientJNI;

public final class MirrorVideoUdtListener implements UDTClientJNI.ChannelObserver {

    public final UdtMirrorVideoClient connector;
    public final String connId;

    public MirrorVideoUdtListener(UdtMirrorVideoClient connector, String connId) {
        this.connector = connector;
        this.connId = connId;
    }

}
