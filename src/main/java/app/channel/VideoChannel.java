/*
 * Decodes a byte stream of length-prefixed video packets into NalPacket objects and buffers them
 * in a bounded deque. run() hands them one at a time to the read listener. onReceive runs as the
 * transport's listener callback and shares the deque and keyFrameId with the run() thread. The
 * queue-trimming pass and the consumer's poll both hold queueLock, so they never interleave.
 * Latency stays bounded by discarding plain frames once more than dropThreshold packets wait, and
 * by asking the session for a key frame when none is queued or when UDT packet ids show a gap.
 */
package app.channel;

import android.annotation.SuppressLint;
import android.os.Process;

import app.codec.DataCodec;
import app.config.MirrorConfig;
import app.config.MirrorSession;
import app.media.buffer.AesCipher;
import app.media.buffer.Logger2;
import app.message.NalPacket;
import app.message.NalPacket.NalFrameType;
import app.net.conn.MirrorManager;
import app.netutil.stats.RecordManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class VideoChannel extends BaseChannel<NalPacket> implements Transport.TransportListener {

    private static final String TAG = "ars";

    /**
     * Static, so every instance shares it: above 45 queued packets the receive path trims the
     * queue or requests a key frame.
     */
    private static int dropThreshold = 45;
    /**
     * Capacity of the receive deque; once 1000 packets wait, offer fails and the packet is
     * dropped.
     */
    private static int queueCapacity = 1000;
    /**
     * Held by the trimming pass in onReceive and by the poll in run(), so a packet cannot be taken
     * while the queue is being rebuilt.
     */
    private final Object queueLock = new Object();
    public String logTag = "";
    private MirrorSession runner;
    private long lastKeyRequestTime;
    private long lastLostRequestTime;
    /**
     * Flags of the newest queued key frame, or -1 when none waits. run() resets it when it takes
     * that key frame, and a CONFIG packet resets it along with the queue.
     */
    private int keyFrameId = -1;
    /**
     * When true, the next over-threshold key-frame request goes out at once; it is cleared after a
     * request and set again when a key frame is queued.
     */
    private boolean keyFramePending = true;
    /**
     * Same role for loss-triggered requests in UDT mode: the first request after a loss is
     * immediate, and later ones wait 200 ms.
     */
    private boolean requestPending = true;
    private Stack<NalPacket> pendingStack;

    /**
     * Starting at Integer.MAX_VALUE makes the first id difference negative, so the first packet
     * never counts as a gap.
     */
    private int lastPacketId = Integer.MAX_VALUE;
    /**
     * While true in UDT mode, FRAME packets are not queued until some non-FRAME packet is.
     */
    boolean packetLost = false;

    public VideoChannel(Transport p, MirrorSession r) {
        super(p);
        runner = r;
        type = ChannelType.Video;
        // readQueue is created only when the transport is already open; onReceive and run() use it
        // without a null check.
        if (p.isOpen()) {
            readQueue = new LinkedBlockingDeque<>(queueCapacity);
        }
        p.setListener(this);
        codec = new DataCodec();
        if (runner != null)
            ((DataCodec)codec).setCipher(new AesCipher(runner.getLocalKey(), runner.getSinkKey(), runner.getSecret()));
        pendingStack = new Stack<>();
        logTag = this.toString();
    }

    @Override
    public void onReceive(ByteBuffer bb) {
        long t1 = System.currentTimeMillis();

        // flip makes the received bytes readable, and compact at the end keeps any partial message
        // for the next call.
        bb.flip();

        // Each message is a 4-byte length prefix followed by the encoded packet
        while (bb.hasRemaining() && bb.remaining() >= 4) {
            int position = bb.position();
            int msgSize = bb.getInt();
            if (msgSize < 0) {
                Logger2.logError(TAG, "invalid packet size: " + msgSize + ", discard received data");
                // A negative length cannot be resynchronised, so all buffered bytes are skipped
                // and compact leaves the buffer empty.
                bb.position(bb.limit());
                break;
            }
            if (bb.remaining() < msgSize) {
                // The body has not fully arrived, so the position is rewound to the length prefix
                // and the method waits for more bytes.
                bb.position(position);
                break;
            }

            int position2 = bb.position() + msgSize;
            int sliceSize = msgSize;
            int limit = bb.limit();
            // The limit is narrowed to the end of this message so decode cannot read into the next
            // one; the outer limit is restored at the end of the iteration.
            bb.limit(position2);

            if (bb.remaining() != msgSize) {
                Logger2.logError(TAG, "remaining is not equal to packetSize" + bb.remaining() + ", " + msgSize);
            }

            NalPacket video = codec.decode(bb);
            if (video == null) {
                // The limit is restored before the packet is skipped, so the loop still sees the
                // rest of the buffer.
                bb.limit(limit);
                Logger2.logError(TAG, "codec decode VideoPacket is null");
                continue;
            }

            // The recorded size includes the 4-byte prefix; for example, a 1200-byte body counts
            // as 1204.
            int packetSize = sliceSize + 4;
            RecordManager.recordFrame(logTag, video, packetSize, readQueue.size());

            if (video.getFrameType() == NalFrameType.CONFIG) {
                // A CONFIG packet discards everything still queued, so no key frame waits and
                // keyFrameId is reset.
                readQueue.clear();
                keyFrameId = -1;
            }

            if (MirrorConfig.udt) {
                // Flags act as a sequence id, with Integer.MAX_VALUE meaning none. Only FRAME
                // packets detect gaps: for example, a last id of 10 and a new id of 13 means ids
                // 11 and 12 were lost.
                if (video.getFlags() != Integer.MAX_VALUE && video.getFrameType() == NalFrameType.FRAME && video.getFlags() - lastPacketId > 1) {
                    Logger2.logError(TAG, "lost packets, from " + (lastPacketId + 1) + " to , " + video.getFlags());
                    packetLost = true;
                }
                long now = System.currentTimeMillis();
                // The first loss requests a key frame at once; after that, requests go out at most
                // once per 200 ms while the loss state lasts.
                if (packetLost && (requestPending || now - lastLostRequestTime > 200)) {
                    runner.requestKeyFrame();
                    lastLostRequestTime = now;
                    requestPending = false;
                    Logger2.logError(TAG, "request Key Frame for lost frame");
                }
                // Every packet that carries an id advances lastPacketId, whatever its type.
                if (video.getFlags() != Integer.MAX_VALUE) {
                    lastPacketId = video.getFlags();
                }
            }

            // In UDT mode after a loss, FRAME packets are discarded. Every other packet type, and
            // every packet outside UDT mode, is offered.
            if (!packetLost || video.getFrameType() != NalFrameType.FRAME || !MirrorConfig.udt) {
                boolean offered = readQueue.offer(video);
                if (!offered) {
                    Logger2.logError(TAG, "the capacity is full, size=" + readQueue.size() + ", abandon this frame " + video.getFrameType());
                } else {
                    if (video.getFrameType() == NalFrameType.KEY_FRAME) {
                        keyFrameId = video.getFlags();
                        keyFramePending = true;
                    }
                    if (MirrorConfig.udt) {
                        if (packetLost) {
                            Logger2.logError(TAG, "received a key frame after lost packet, begin to insert frame to queue!");
                            // Any successfully queued non-FRAME packet ends the loss state, since
                            // FRAME packets never reach this point while packetLost is set.
                            packetLost = false;
                        }
                        requestPending = true;
                    }
                }
            }

            // Queue too long: drop frames up to the next key frame, keeping the non-frame packets
            if (readQueue.size() > dropThreshold) {
                int beforeSize = 0;
                int afterSize = 0;
                int dropNum = 0;

                synchronized (queueLock) {
                    pendingStack.clear();
                    // Trimming runs only when a key frame is known to be queued; otherwise the
                    // key-frame request below handles the backlog.
                    if (keyFrameId != -1) {
                        beforeSize = readQueue.size();
                        NalPacket item = readQueue.poll();
                        // Polls from the head up to the first key frame, dropping FRAME packets
                        // and stacking the rest. For example, [F1, C, F2, K, F3] drops F1 and F2
                        // and stacks C, then K.
                        while (item != null && item.getFrameType() != NalFrameType.KEY_FRAME) {
                            if (item.getFrameType() != NalFrameType.FRAME) {
                                pendingStack.push(item);
                            }
                            item = readQueue.poll();
                        }

                        // If the queue runs dry without a key frame, the kept packets are still
                        // put back.
                        if (item != null) {
                            pendingStack.push(item);
                        } else {
                            Logger2.logError(TAG, "impossible: " + readQueue.size() + ", " + keyFrameId);
                        }

                        // Popping the stack and adding each packet at the head restores the
                        // original order: K is added, then C, giving [C, K, F3].
                        while (!pendingStack.empty()) {
                            readQueue.addFirst(pendingStack.pop());
                        }

                        afterSize = readQueue.size();
                        dropNum = beforeSize - afterSize;
                        Logger2.logError(TAG, "drop by gap: " + dropNum +  " before=" + beforeSize + ", after=" + afterSize);
                        RecordManager.recordBytes(logTag, dropNum);
                    }
                }
            }

            // The queue is still over the threshold with no key frame queued, so the session is
            // asked for one: at once the first time, then at most once per second.
            if (readQueue.size() > dropThreshold && keyFrameId == -1) {
                long now = System.currentTimeMillis();
                if (keyFramePending || now - lastKeyRequestTime > 1000) {
                    runner.requestKeyFrame();
                    lastKeyRequestTime = now;
                    keyFramePending = false;
                }
            }

            // Restores the outer limit so the loop can read the next message.
            bb.limit(limit);
        }

        bb.compact();
    }

    public MirrorSession getRunner() {
        return runner;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public boolean writeAsync(NalPacket packet) {
        ByteBuffer msg = codec.encode(packet);
        boolean offered;
        // FRAME packets pass false to offerBlocking and all other types pass true; the return
        // value tells whether the transport accepted the buffer.
        if (packet.getFrameType() == NalFrameType.FRAME) {
            offered = transport.offerBlocking(msg, false);
            if (!offered) {
                Logger2.logError(TAG, String.format("send queue is full, discard this packet, id=%d, size=%d", packet.getFlags(), msg.remaining()));
            }
        } else {
            offered = transport.offerBlocking(msg, true);
            if (!offered) {
                Logger2.logError(TAG, String.format("send queue is full, already waiting for this key packet, id=%d, size=%d, flag=%d",
                        packet.getFlags(), msg.remaining(), packet.getFrameType().getValue()));
            }
        }
        return offered;
    }

    @Override
    public void writeSync(NalPacket packet) throws IOException {
        ByteBuffer msg = codec.encode(packet);

        int size = msg.remaining();

        // In UDT mode the transport is cast to UdtChannel, so it must be one. FRAME packets get a
        // TTL argument of 0 and all others get 1.
        if (MirrorConfig.udt) {
            int sent;
            if (packet.getFrameType().equals(NalFrameType.FRAME)) {
                sent = ((UdtChannel)transport).writeWithTtl(msg, 0);
            } else {
                sent = ((UdtChannel)transport).writeWithTtl(msg, 1);
            }
            if (sent != size) {
                // A negative result is treated as a lost connection. The owning session is found
                // through MirrorManager, because this local shadows the runner field, and is
                // released.
                if (sent < 0) {
                    Logger2.logError(TAG, "network disconnected");
                    MirrorSession runner = MirrorManager.findRunnerByChannel(this);
                    if (runner == null) {
                        Logger2.logError(TAG, "stopMirror failed, runner is null");
                        // Without an owning session, the method returns before the packet is
                        // recorded.
                        return;
                    } else {
                        runner.release();
                    }

                }
                // A short but non-negative write is only logged.
                Logger2.logError(TAG, "writePacketSync failed in VideoChannel: size=" + sent + ", remain=" + size);
            }
        } else {
            int sent = transport.writeSync(msg);
            if (sent != size) {
                Logger2.logError(TAG, "writePacketSync failed in VideoChannel: size=" + sent + ", remain=" + size);
            }
        }
        RecordManager.recordDecoded(logTag, packet);
    }

    @Override
    public void run() {
        // The priority is raised to the audio level so that ordinary threads do not delay
        // delivery.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        while (running && transport.isOpen()) {
            try {
                NalPacket packet;
                synchronized (queueLock) {
                    // The 300 ms timeout lets the loop notice running turning false even when no
                    // packet arrives.
                    packet = readQueue.poll(300, TimeUnit.MILLISECONDS);

                    if (!running) {
                        return;
                    }
                    if (packet != null) {
                        // Taking the key frame that keyFrameId names clears it, so later backlogs
                        // lead to key-frame requests instead of trimming.
                        if (packet.getFrameType() == NalFrameType.KEY_FRAME && packet.getFlags() == keyFrameId) {
                            keyFrameId = -1;
                        }
                    } else {
                        continue;
                    }
                }

                // The listener is called outside queueLock, so a slow consumer does not hold up
                // the trimming pass.
                if (readListener != null)
                    readListener.onRead(packet);
                else
                    Logger2.logError(TAG, "readAsyncListener has not been registered yet");

            } catch (InterruptedException | NullPointerException e) {
                e.printStackTrace();
                return;
            }
        }
    }
}
