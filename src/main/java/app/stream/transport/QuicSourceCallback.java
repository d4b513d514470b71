/*
 * Listener that MirrorVideoQuicServer installs on the QUIC source, holding that server and the
 * native context id passed to launch_server.
 */
package app.stream.transport;

import com.heytap.ars.jni.QuicSourceJNI;

public final class QuicSourceCallback implements QuicSourceJNI.Listener {

    public final int contextId;
    public final MirrorVideoQuicServer server;

    public QuicSourceCallback(MirrorVideoQuicServer server, int contextId) {
        this.server = server;
        this.contextId = contextId;
    }

}
