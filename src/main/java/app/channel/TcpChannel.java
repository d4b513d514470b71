/*
 * Transport over a NIO SocketChannel. readOnce reads into the inherited buffer and hands it to the
 * listener, a channel's onReceive, which must leave it in write mode for the next read. writeSync
 * loops until all bytes are written and is synchronized so concurrent writers do not interleave.
 * With a send queue, the constructor starts drainQueue on the shared executor to write queued
 * buffers in order; without one, offer writes directly on the caller's thread. stop clears
 * running, which ends drainQueue within about 300 ms, and closes the socket.
 */
package app.channel;

import app.media.buffer.Logger2;
import app.net.conn.AppThreads;

import java.io.EOFException;
import java.io.IOException;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 封装Tcp连接，提供统一的连接接口
 *
 */
public class TcpChannel extends BufferedChannel  {

    private SocketChannel channel;

    public TcpChannel(SocketChannel channel, boolean blockingSend, int bufSize, boolean blockingReceive, int queueSize) throws IOException {
        // blockingSend is passed as the flag that allocates the receive buffer, and
        // blockingReceive as the flag that allocates the send queue.
        super(blockingSend, bufSize, blockingReceive, queueSize);
        configureSocket(channel);
        if (queued) {
            AppThreads.getExecutor().execute(this::drainQueue);
        }
    }

    /**
     * Writes what offer queued, in order, until the channel stops.
     */
    private void drainQueue() {
        // Held in a local so the loop keeps its queue even if releaseQueue later nulls the field;
        // an IOException or interrupt ends the task, after which nothing left in the queue is
        // written.
        BlockingQueue<ByteBuffer> queue = sendQueue;
        try {
            while (running) {
                ByteBuffer bb = queue.poll(300, TimeUnit.MILLISECONDS);
                if (bb != null) {
                    writeSync(bb);
                }
            }
        } catch (IOException | InterruptedException e) {
            Logger2.logErrorThrowable("ars", "send queue stopped", e);
        }
    }

    public TcpChannel(SocketChannel channel, int bufferSize) throws IOException {
        super(bufferSize);
        configureSocket(channel);
    }

    private void configureSocket(SocketChannel channel) throws IOException {
            this.channel = channel;
        // Sets 64 KiB for the socket's send buffer and 256 KiB for its receive buffer.
        this.channel.setOption(StandardSocketOptions.SO_SNDBUF, 64 * 1024);//发送、接收缓冲区

        this.channel.setOption(StandardSocketOptions.SO_RCVBUF, 256 * 1024);
    }

    public void readOnce() throws IOException {
            ByteBuffer bb = sendBuffer;
            // Stopping or a released buffer is reported as EOFException, the same as the peer
            // closing the connection.
            if(!running || bb == null) {
                throw new EOFException("!isRunning || buffer == null");
            }
            // A read of 0 bytes still invokes the listener with the unchanged buffer.
            int nr = channel.read(bb);
            if(nr < 0) {
                throw new EOFException("nr < 0");
            } else {
                if(listener != null) {
                    long start = System.currentTimeMillis();
                    long duration = 0;
                    listener.onReceive(bb);
                    // 测试消耗的时间
                    duration = System.currentTimeMillis() - start;
                    // The listener runs on the reading thread, so anything slower than 100 ms is
                    // logged as delaying further reads.
                    if(duration > 100) {
                        Logger2.logError("ars", "ReadAsync cost too much: "+ duration);
                    }
                } else {
                    Logger2.logError("ars", "must have a callback to consume");
                }

            }

    }

    @Override
    public synchronized int writeSync(ByteBuffer bb) throws IOException {
        if(!running) {
            // Returns -1 rather than throwing once stopped, which the channels' writeSync log as a
            // size mismatch.
            return -1;
        }
        int off = 0;
        while(bb.hasRemaining()) {
            off += channel.write(bb);
        }
        AppThreads.getLogger().release(bb);
        return off;
    }

    @Override
    public boolean offerBlocking(ByteBuffer bb, boolean isBlocking) {
        if(!running) {
            return false;
        }
        if(sendQueue == null) {
            // Without a send queue the buffer is written directly.
            try {
                // Direct write on the caller's thread; success means writeSync did not report -1.
                return writeSync(bb) >= 0;
            } catch (IOException e) {
                Logger2.logErrorThrowable("ars", "direct send failed", e);
                return false;
            }
        }
        if(isBlocking) {
            try {
                // 阻塞 1s
                return sendQueue.offer(bb, 1000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                Thread.currentThread().interrupt();
            }
            return false;
        } else {
            return sendQueue.offer(bb);
        }
    }

    public boolean offer(ByteBuffer bb) {
        return offerBlocking(bb, false);
    }

    public void stop() {
        super.stop();
        try {
            channel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
