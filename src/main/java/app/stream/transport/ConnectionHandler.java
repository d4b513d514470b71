package app.stream.transport;

import app.channel.Channel2;
import app.config.MirrorSession;
import app.message.ChannelKey;
import app.message.ChannelType;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * One handler per channel type. connect opens the link, and startSession turns its socket into a
 * running session.
 */
public interface ConnectionHandler {

    ChannelType getType();

    void connect(String host, String connectId) throws IOException;

    Channel2 startSession(MirrorSession controller, ChannelKey key, SocketChannel channel) throws IOException;

    Channel2 createSession(SocketChannel channel) throws IOException;
}
