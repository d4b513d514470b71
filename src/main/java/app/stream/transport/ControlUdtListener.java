/*
 * Observer that ControlUdtClient.connect registers with the native UDT client, holding that
 * connector and the connection id, both fixed at construction.
 */
package app.stream.transport;

import com.heytap.ars.jni.UDTClientJNI;

public final class ControlUdtListener implements UDTClientJNI.ChannelObserver {

    public final ControlUdtClient connector;
    public final String connId;

    public ControlUdtListener(ControlUdtClient connector, String connId) {
        this.connector = connector;
        this.connId = connId;
    }

}
