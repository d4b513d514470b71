/*
 * Opens the MirrorVideo channel through the native UDT client and returns to the caller at once.
 * The outer thread, named after this class, registers a UdtClientListener and then hands the
 * blocking native connect to a second, unnamed thread. That second thread passes 2 as the
 * connect's second argument.
 */
package app.stream.transport;

import android.os.Process;

import com.heytap.ars.jni.UDTClientJNI;

import app.channel.Channel2;
import app.config.MirrorSession;
import app.message.ChannelKey;
import app.message.ChannelType;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * Video over UDT. connect starts two threads, and the inner one runs the native connect at urgent
 * display priority.
 */
public class UdtVideoClient extends AbstractStreamConnector {

    private void startUdtConnect(final String host, final String connectId) {
        // This observer carries no connectId, unlike the other UDT clients. It is added before the
        // inner thread starts, so it is registered before the native connect runs.
        UDTClientJNI.getInstance().addObserver(new UdtClientListener(this));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The priority is set inside the inner thread, so only that thread is raised, not
                // the caller or the outer named thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
                UDTClientJNI.getInstance().connect(host, 2, connectId);
            }
        }).start();
    }

    @Override
    public Channel2 createSession(SocketChannel channel) throws IOException {
        throw new UnsupportedOperationException("Not supported yet");
    }

    @Override
    public void connect(String host, String connectId) throws IOException {
        new Thread(() -> startUdtConnect(host, connectId), UdtVideoClient.class.getSimpleName()).start();
    }

    @Override
    public Channel2 startSession(MirrorSession controller, ChannelKey key, SocketChannel channel) throws IOException {
        throw new UnsupportedOperationException("Not supported yet");
    }

    public UdtVideoClient() {
        this.type = ChannelType.MirrorVideo;
    }
}
