/*
 * Transport over UDT through a JNI client or server singleton, picked by isServer and addressed by
 * handle. Both write methods copy the buffer's remaining bytes into tempBuffer and pass them to
 * sendData; writeSync makes the same call as writeWithTtl with a ttl of 1. A negative result is
 * returned as -1, otherwise the number of bytes copied. readOnce is unsupported, offerBlocking
 * waits up to 5 s, and stop shuts the handle down.
 */
package app.channel;

import com.heytap.ars.jni.UDTClientJNI;
import com.heytap.ars.jni.UDTServerJNI;

import app.media.buffer.Logger2;
import app.net.conn.AppThreads;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * UdtChannel
 *
 */
public class UdtChannel extends BufferedChannel {

    private int handle;

    private boolean isServer;

    byte[] tempBuffer;

    protected UdtChannel() {
        // Passes 0 as the buffer size, so the inherited direct buffer has no capacity.
        super(0);
    }

    @Override
    public void readOnce() throws IOException {
        throw new UnsupportedOperationException("Not supported yet");
    }

    /**
     *  写数据, 返回写入的字节数
     */
    public int writeSync(ByteBuffer bb) throws IOException {
        int n = bb.remaining();
        // tempBuffer must hold at least the buffer's remaining bytes, otherwise this copy throws
        // before anything is sent.
        bb.get(tempBuffer, 0, n);
        int r = -1;
        if(isServer) {
             r  = UDTServerJNI.getInstance().sendData(handle, tempBuffer, n, 1);
        } else {
            r = UDTClientJNI.getInstance().sendData(handle, tempBuffer, n, 1);
        }
        if(r < 0) {
            return -1;
        }
        AppThreads.getLogger().release(bb);
        return n;
    }

    @Override
    public boolean offerBlocking(ByteBuffer bb, boolean blocking) {
        if(blocking) {
            // 阻塞方式插入，最多等待5s
            try {
                // Waits up to five seconds for a slot; an interrupt restores the flag and reports
                // failure.
                return sendQueue.offer(bb, 5000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                e.printStackTrace();
                return false;
            }
        } else {
            return sendQueue.offer(bb);
        }
    }

    public boolean offer(ByteBuffer bb) {
        return offerBlocking(bb, false);
    }

    /**
     * UDT 直接发送数据
     */
    public int writeWithTtl(ByteBuffer bb, int ttl) throws IOException {
        int n = bb.remaining();
        // Same copy as writeSync; only the ttl passed to sendData differs.
        bb.get(tempBuffer, 0, n);
        int r = -1;
        if(isServer) {
             r  = UDTServerJNI.getInstance().sendData(handle, tempBuffer, n , ttl);
        } else {
            r = UDTClientJNI.getInstance().sendData(handle, tempBuffer, n , ttl);
        }
        if(r < 0) {
            return -1;
        }
        AppThreads.getLogger().release(bb);
        return n;
    }

    /**
     * UDT close
     */
    @Override
    public void stop() {
        super.stop();
        Logger2.logError("ars", "stop UDT channel");
        // Shuts down the handle in the same JNI side, server or client, that sent the data.
        if(isServer) {
            UDTServerJNI.getInstance().shutdown(handle);
        } else {
            UDTClientJNI.getInstance().shutdown(handle);
        }
    }
}
