/*
 * Opens the Control channel through the native UDT client instead of a TCP socket. connect
 * registers a ControlUdtListener, which carries this connector and connectId, as an observer on
 * the shared UDTClientJNI instance. It then logs the target and runs the native connect on the
 * caller's thread.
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

public class ControlUdtClient extends AbstractStreamConnector implements MirrorListeners.Cancelable {

    @Override
    public Channel2 createSession(SocketChannel channel) throws IOException {
        throw new UnsupportedOperationException("Not supported yet");
    }

    @Override
    public void connect(String host, String connectId) throws IOException {
        // The observer is registered before the native connect starts, and every call to connect
        // adds a new one.
        UDTClientJNI.getInstance().addObserver(new ControlUdtListener(this, connectId));

        // This raises the calling thread's priority, and it stays raised after connect returns.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
        Logger2.logError("ars", "client:" + host + ",connid:" + connectId);
        // This connector passes 1 as the second argument, while UdtVideoClient passes 2 and
        // UdtMirrorVideoClient passes 3.
        UDTClientJNI.getInstance().connect(host, 1, connectId);
    }

    @Override
    public Channel2 startSession(MirrorSession controller, ChannelKey key, SocketChannel channel) throws IOException {
        throw new UnsupportedOperationException("Not supported yet");
    }

    public ControlUdtClient() {
        this.type = ChannelType.Control;
    }

    @Override
    public void cancel() {
    }
}
