/*
 * Dials out over TCP for one channel type and turns the connected socket into a running session.
 * Subclasses set type and supply createSession. connect opens a non-blocking socket to
 * MirrorManager's port for that type and hands it to ConnectionManager, keyed by type and
 * connectId. startSession wraps a socket with createSession and pairs it with a Session role
 * chosen by MirrorConfig.direction. It then registers the pair with the controller.
 */
package app.stream.transport;

import app.channel.Channel2;
import app.config.ClientSession;
import app.config.MirrorConfig;
import app.config.MirrorSession;
import app.config.RemoteInputController;
import app.config.Session;
import app.message.ChannelKey;
import app.message.ChannelType;
import app.net.conn.ConnectionManager;
import app.net.conn.MirrorManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.channels.SocketChannel;

public abstract class AbstractStreamConnector implements ConnectionHandler {

    /**
     * Subclass constructors set this, and connect reads it for both the port and the key.
     */
    protected ChannelType type;

    @Override
    public ChannelType getType() {
        return this.type;
    }

    @Override
    public void connect(String host, String connectId) throws IOException {
        SocketChannel socketChannel = SocketChannel.open();

        try {
            socketChannel.configureBlocking(false);
            socketChannel.setOption(StandardSocketOptions.TCP_NODELAY, true);
            socketChannel.setOption(StandardSocketOptions.SO_KEEPALIVE, true);
            // Because the channel is non-blocking, this call can return before the connection
            // completes, which is why the socket is registered for connect readiness below.
            socketChannel.connect(new InetSocketAddress(host, MirrorManager.getPortFor(this.type)));
            // 8 = SelectionKey.OP_CONNECT
            ConnectionManager.getInstance().submit(socketChannel, new ChannelKey(this.type, connectId), 8);
        } catch (IOException e) {
            // The socket is closed on any failure so it is not leaked, then the same exception is
            // rethrown.
            socketChannel.close();
            throw e;
        }

    }

    @Override
    public Channel2 startSession(MirrorSession controller, ChannelKey key, SocketChannel channel) throws IOException {
        Channel2 sessionChannel = this.createSession(channel);
        Session session;
        // AbstractStreamServer picks the opposite role for the same direction.
        if (MirrorConfig.direction == MirrorConfig.Direction.Forward) {
            session = new ClientSession();
        } else {
            session = new RemoteInputController();
        }

        session.setController(controller);
        session.setChannel(sessionChannel);
        controller.registerChannel(key.kind, session);
        (new Thread(sessionChannel::run, this.getClass().getSimpleName())).start();
        // The channel is added to redirects only after its run thread has started, under the same
        // kind given to registerChannel.
        controller.getRedirects().putChannel(key.kind, sessionChannel);
        return sessionChannel;
    }

    /**
     * Forward keeps the socket's own view of local and remote, other directions swap them, and
     * AbstractStreamServer applies the reverse mapping.
     */
    protected void setAddresses(Channel2 session, SocketChannel channel) throws IOException {
        if (MirrorConfig.direction == MirrorConfig.Direction.Forward) {
            session.setRemoteAddress((InetSocketAddress) channel.getRemoteAddress());
            session.setLocalAddress((InetSocketAddress) channel.getLocalAddress());
        } else {
            session.setRemoteAddress((InetSocketAddress) channel.getLocalAddress());
            session.setLocalAddress((InetSocketAddress) channel.getRemoteAddress());
        }

    }
}
