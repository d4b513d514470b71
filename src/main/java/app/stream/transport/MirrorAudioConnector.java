/*
 * Dials the MirrorAudio channel over TCP. createSession wraps the socket in a ControlChannel over
 * a TcpChannel built with 4096000, the same value the video handlers pass, then sets addresses
 * through the inherited mapping.
 */
package app.stream.transport;

import app.channel.ControlChannel;
import app.channel.Channel2;
import app.channel.TcpChannel;
import app.message.ChannelType;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public class MirrorAudioConnector extends AbstractStreamConnector {

    public MirrorAudioConnector() {
        this.type = ChannelType.MirrorAudio;
    }

    @Override
    public Channel2 createSession(SocketChannel channel) throws IOException {
        ControlChannel session = new ControlChannel(new TcpChannel(channel, 4096000));
        this.setAddresses(session, channel);
        return session;
    }
}
