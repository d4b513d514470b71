/*
 * Connects the MirrorVideo channel through the native QUIC sink instead of a TCP socket. connect
 * starts a named thread that creates a client context and installs a QuicSinkCallback as the
 * listener; the callback holds this connector, connectId and the context id. The thread then
 * launches the native client with an argument array that names the host at a fixed port.
 */
package app.stream.transport;

import com.heytap.ars.jni.QuicSinkJNI;

import app.channel.Channel2;
import app.config.MirrorSession;
import app.media.buffer.Logger2;
import app.message.ChannelKey;
import app.message.ChannelType;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public class MirrorVideoQuicClient extends AbstractStreamConnector {

    public MirrorVideoQuicClient() {
        this.type = ChannelType.MirrorVideo;
    }

    private void launchClient(String connectId, String host) {
        // The context is created first because both the callback and launch_client need its id.
        final int contextId = QuicSinkJNI.getInstance().new_client_context();
        QuicSinkJNI.getInstance().setListener(new QuicSinkCallback(this, connectId, contextId));

        Logger2.logError("ars", "launch_client: " + host + ":4433");
        // The arguments are handed over in command-line style: -s is followed by host joined with
        // the fixed port 4433, the same port MirrorVideoQuicServer listens on, and -L is followed
        // by info.
        QuicSinkJNI.getInstance().launch_client(contextId,
                new String[]{
                        "./echo_client",
                        "-s",
                        host + ":4433",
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
        // launch_client runs on its own thread so connect returns at once.
        new Thread(() -> launchClient(connectId, host), MirrorVideoQuicClient.class.getSimpleName()).start();
    }

    @Override
    public Channel2 startSession(MirrorSession controller, ChannelKey key, SocketChannel channel) throws IOException {
        throw new UnsupportedOperationException("Not supported yet");
    }
}
