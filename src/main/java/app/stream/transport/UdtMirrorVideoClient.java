/*
 * Opens the MirrorVideo channel through the native UDT client. connect registers a
 * MirrorVideoUdtListener carrying this connector and connectId, logs the target, and runs the
 * native connect with 3 as its second argument. UdtVideoClient reaches the same channel type with
 * 2 and its own threads.
 */
package app.stream.transport;

import android.os.Process;

import com.heytap.ars.jni.UDTClientJNI;

import app.channel.Channel2;
import app.config.MirrorSession;
import app.media.buffer.Logger2;
import app.message.ChannelKey;
import app.message.ChannelType;
import app.net.conn.MirrorListeners;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * Mirror video over UDT. Like ControlUdtClient, connect runs on the caller's thread.
 */
public class UdtMirrorVideoClient extends AbstractStreamConnector implements MirrorListeners.Cancelable {

    @Override
    public Channel2 createSession(SocketChannel channel) throws IOException {
        throw new UnsupportedOperationException("Not supported yet");
    }

    @Override
    public void connect(String host, String connectId) throws IOException {
        // Every call adds a new observer, and it is in place before the native connect starts.
        UDTClientJNI.getInstance().addObserver(new MirrorVideoUdtListener(this, connectId));
        // Raises the calling thread's priority, which stays raised after connect returns.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
        Logger2.logError("ars", "client:" + host + ",connid:" + connectId);
        UDTClientJNI.getInstance().connect(host, 3, connectId);
    }

    @Override
    public Channel2 startSession(MirrorSession controller, ChannelKey key, SocketChannel channel) throws IOException {
        throw new UnsupportedOperationException("Not supported yet");
    }

    public UdtMirrorVideoClient() {
        // The type is MirrorVideo, the same as UdtVideoClient and the QUIC and TCP video handlers.
        this.type = ChannelType.MirrorVideo;
    }

    @Override
    public void cancel() {
    }
}
