/*
 * Serves the MirrorVideo channel through the native QUIC source rather than a TCP server socket.
 * connect logs, then starts a named thread. That thread creates a server context, installs a
 * QuicSourceCallback holding this server and the context id as the listener, and launches the
 * native server with a fixed argument array.
 */
package app.stream.transport;

import com.heytap.ars.jni.QuicSourceJNI;

import app.channel.Channel2;
import app.config.MirrorSession;
import app.media.buffer.Logger2;
import app.message.ChannelKey;
import app.message.ChannelType;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public class MirrorVideoQuicServer extends AbstractStreamServer {

    public MirrorVideoQuicServer() {
        this.type = ChannelType.MirrorVideo;
    }

    private void launchServer() {
        // The context is made first because both the callback and launch_server take its id.
        final int contextId = QuicSourceJNI.getInstance().new_server_context();
        QuicSourceJNI.getInstance().setListener(new QuicSourceCallback(this, contextId));
        // -s names every interface at port 4433, the port MirrorVideoQuicClient dials. The -c
        // entry packs a host name, a certificate file path and a key file path, separated by
        // commas.
        QuicSourceJNI.getInstance().launch_server(contextId, new String[]{
                "./echo_server",
                "-s",
                "0.0.0.0:4433",
                "-c",
                "www.example.com,/data/local/tmp/ca.crt,/data/local/tmp/ca.key",
                "-L",
                "info",
        });
    }

    @Override
    public Channel2 createSession(SocketChannel channel) throws IOException {
        throw new UnsupportedOperationException("Not supported yet");
    }

    @Override
    public void connect(String host, String connectId) throws IOException {
        Logger2.logError("ars", "launch_server");
        // host and connectId are ignored, and the server starts on its own thread so connect
        // returns at once.
        new Thread(() -> launchServer(), MirrorVideoQuicServer.class.getSimpleName()).start();
    }

    @Override
    public Channel2 startSession(MirrorSession controller, ChannelKey key, SocketChannel channel) throws IOException {
        throw new UnsupportedOperationException("Not supported yet");
    }
}
