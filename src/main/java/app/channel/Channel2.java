/*
 * Common contract for typed channels over a Transport: callers set a read listener and addresses,
 * write synchronously or via the transport's queue, and run the read loop on its own thread;
 * ChannelType tags control, video and audio channels.
 */
package app.channel;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * 封装tcp和udt连接，提供统一的调用接口
 *
 */
public interface Channel2<T> {

    public void setReadListener(ReadListener<T> readListener);


    public void writeSync(T packet) throws IOException;

    public boolean writeAsync(T packet);


    public ChannelType getType();


    public void run();


    public enum ChannelType {
        Control,
        Video,
        Audio,
    }


    interface ReadListener<T> {
        void onRead(T frame);
    }
    public void setLocalAddress(InetSocketAddress socketAddress);
    public void setRemoteAddress(InetSocketAddress socketAddress);

    public Transport getTransport();

    public void stop();

    InetSocketAddress getLocalAddress();

    void stopRunning();
}
