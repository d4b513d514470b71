/*
 * Byte-level connection contract under the typed channels: readOnce pulls bytes and pushes them to
 * TransportListener.onReceive, writeSync sends at once, and offer and offerBlocking queue or send;
 * needsRead defaults to true.
 */
package app.channel;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 封装tcp和udt连接，提供统一的调用接口
 *
 */
public interface Transport {

    public void readOnce() throws IOException;

    public boolean offer(ByteBuffer bb);

    public int writeSync(ByteBuffer bb)  throws IOException;

    public void setBlocking(boolean isBlocking);

    public void setListener(TransportListener listener);

    public void stop();

    public boolean isOpen();

    boolean offerBlocking(ByteBuffer bb, boolean isBlocking);

    /**
     * Whether the connection's selector should call readOnce when bytes arrive.
     */
    default boolean needsRead() {
        return true;
    }

    interface TransportListener {

        public void onReceive(ByteBuffer bb);
    }

}
