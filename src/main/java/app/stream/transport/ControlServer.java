/*
 * Accepts the Control channel over TCP. createSession wraps the socket in a ControlChannel over a
 * TcpChannel built with the same arguments ControlConnector uses, then sets addresses through the
 * inherited direction mapping.
 */
package app.stream.transport;

import app.channel.ControlChannel;
import app.channel.Channel2;
import app.channel.TcpChannel;
import app.message.ChannelType;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public class ControlServer extends AbstractStreamServer {

    public ControlServer() {
        this.type = ChannelType.Control;
    }

    @Override
    public Channel2 createSession(SocketChannel channel) throws IOException {
        ControlChannel session = new ControlChannel(new TcpChannel(channel, true, 1024, true, 24));
        this.setAddresses(session, channel);
        return session;
    }
}
