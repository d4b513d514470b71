/*
 * Base transport holding an optional direct byte buffer and an optional bounded send queue with
 * its pending list. The sendBuffer field is the buffer TcpChannel.readOnce reads into. open tracks
 * whether the buffer exists and queued whether the queue exists; the four-argument constructor
 * allocates or releases each one according to its flags. stop clears running and drops the buffer
 * reference, while open is changed only by allocateBuffer and releaseBuffer.
 */
package app.channel;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract  class BufferedChannel implements Transport {

    public ByteBuffer sendBuffer;
    public BlockingQueue<ByteBuffer> sendQueue;
    protected List<ByteBuffer> pending;
    protected volatile boolean running = true;
    protected boolean open = true;
    protected boolean queued = false;
    protected boolean blocking = true;
    protected TransportListener listener;

    public BufferedChannel(int bufferSize) {
        // Allocates the buffer but no send queue, so queued stays false.
        this(true, bufferSize, false, -1);
    }

    @Override
    public void setListener(TransportListener listener) {
        this.listener = listener;
    }

    @Override
    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    public void releaseBuffer() {
        // Clearing open makes isOpen report false, which stops the channels' read loops and keeps
        // new channels from creating a read queue.
        open = false;
        if (sendBuffer != null) {
            sendBuffer.clear();
        }
        sendBuffer = null;
    }

    public void releaseQueue() {
        queued = false;
        if (sendQueue != null) {
            sendQueue.clear();
        }
        sendQueue = null;

        if (pending != null) {
            pending.clear();
        }
        pending = null;
    }

    public void allocateBuffer(int bufferSize) {
        open = true;
        // A direct buffer is allocated, so channel reads can fill it without an extra heap copy.
        sendBuffer = ByteBuffer.allocateDirect(bufferSize);
    }

    public void allocateQueue(int queueSize) {
        queued = true;
        // Bounded to queueSize, so offers fail or wait once that many buffers are waiting.
        sendQueue = new LinkedBlockingQueue<>(queueSize);
        pending = new ArrayList<>();
    }

    @Override
    public void stop() {
        running = false;
        if (sendBuffer != null) {
            sendBuffer = null;
        }
    }

    public BufferedChannel(boolean allocBuffer, int bufSize, boolean allocQueue, int queueSize) {
        if (allocBuffer) {
            allocateBuffer(bufSize);
        } else {
            releaseBuffer();
        }
        if (allocQueue) {
            allocateQueue(queueSize);
        } else {
            releaseQueue();
        }
    }
}
