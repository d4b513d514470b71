/*
 * Accepts the MirrorAudio channel over TCP. createSession wraps the socket in a ControlChannel
 * over a TcpChannel built with 4096000, as the video handlers do, then sets addresses through the
 * inherited mapping.
 */
package app.stream.transport;

import app.channel.ControlChannel;
import app.channel.Channel2;
import app.channel.TcpChannel;
import app.message.ChannelType;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public class MirrorAudioServer extends AbstractStreamServer {

    public MirrorAudioServer() {
        this.type = ChannelType.MirrorAudio;
    }

    @Override
    public Channel2 createSession(SocketChannel channel) throws IOException {
        ControlChannel session = new ControlChannel(new TcpChannel(channel, 4096000));
        this.setAddresses(session, channel);
        return session;
    }
}
