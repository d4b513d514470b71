/*
 * Listens over TCP for one channel type and turns accepted sockets into running sessions. connect
 * binds a server socket at MirrorManager's port for the type, makes it non-blocking and registers
 * it with ConnectionManager for accept readiness. Its key holds only the type, with no connection
 * id. startSession wraps an accepted socket with the subclass's createSession and gives it a
 * Session role. It starts the channel's run loop on a thread named after the subclass and records
 * the channel with the controller.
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
import java.nio.channels.SelectableChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

public abstract class AbstractStreamServer implements ConnectionHandler {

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
        ServerSocketChannel serverSocketChannel = ServerSocketChannel.open();
        // An address with only a port binds on every local interface.
        serverSocketChannel.socket().bind(new InetSocketAddress(MirrorManager.getPortFor(this.type)));

        SelectableChannel selectableChannel;
        try {
            selectableChannel = serverSocketChannel.configureBlocking(false);
        } catch (Throwable error) {
            // The server socket is closed before rethrowing. A failure during the close is only
            // printed, so the caller still receives the original error.
            try {
                serverSocketChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            throw error;
        }

        if (selectableChannel == null) {
            try {
                serverSocketChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 16 = SelectionKey.OP_ACCEPT
        ConnectionManager.getInstance().submit(serverSocketChannel, new ChannelKey(this.type), 16);
    }

    @Override
    public Channel2 startSession(MirrorSession controller, ChannelKey key, SocketChannel channel) throws IOException {
        Channel2 sessionChannel = this.createSession(channel);
        Session session;
        // In Forward the listening side becomes RemoteInputController, the reverse of
        // AbstractStreamConnector, so a connector and a server set to the same direction take
        // complementary roles.
        if (MirrorConfig.direction == MirrorConfig.Direction.Forward) {
            session = new RemoteInputController();
        } else {
            session = new ClientSession();
        }

        session.setController(controller);
        session.setChannel(sessionChannel);
        controller.registerChannel(key.kind, session);
        (new Thread(sessionChannel::run, this.getClass().getSimpleName())).start();
        // The thread is started before the channel goes into redirects, under the same kind passed
        // to registerChannel.
        controller.getRedirects().putChannel(key.kind, sessionChannel);
        return sessionChannel;
    }

    /**
     * Forward swaps the socket's local and remote addresses, and other directions keep them as the
     * socket reports. This mirrors AbstractStreamConnector.setAddresses.
     */
    protected void setAddresses(Channel2 session, SocketChannel channel) throws IOException {
        if (MirrorConfig.direction == MirrorConfig.Direction.Forward) {
            session.setRemoteAddress((InetSocketAddress) channel.getLocalAddress());
            session.setLocalAddress((InetSocketAddress) channel.getRemoteAddress());
        } else {
            session.setRemoteAddress((InetSocketAddress) channel.getRemoteAddress());
            session.setLocalAddress((InetSocketAddress) channel.getLocalAddress());
        }

    }

}
