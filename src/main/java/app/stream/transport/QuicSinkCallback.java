/*
 * Listener that MirrorVideoQuicClient installs on the QUIC sink. It keeps the client, its
 * connection id and the native context id created just before launch_client.
 */
package app.stream.transport;

import com.heytap.ars.jni.QuicSinkJNI;

public final class QuicSinkCallback implements QuicSinkJNI.Listener {
    public final MirrorVideoQuicClient sink;
    public final String connectId;
    public final int contextId;

    public QuicSinkCallback(MirrorVideoQuicClient sink, String connectId, int contextId) {
        this.sink = sink;
        this.connectId = connectId;
        this.contextId = contextId;
    }

}
