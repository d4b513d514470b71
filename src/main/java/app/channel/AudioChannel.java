/*
 * Reassembles length-prefixed audio packets from received bytes, decodes them into frames and
 * queues them for the read loop inherited from BaseChannel; outgoing frames are encoded and handed
 * to the transport. The constructor registers this channel as the transport's listener, so the
 * transport's readOnce calls onReceive with its receive buffer in write mode. onReceive flips the
 * buffer, takes every complete packet, then compacts, so a partial packet waits for the next read.
 * Ordinary FRAME packets are dropped when the queue is full, while other types wait up to one
 * second, and a CONFIG frame empties the queue first.
 */
package app.channel;

import app.codec.PacketCodec;
import app.media.buffer.Logger2;
import app.message.EncodedFrame;
import app.netutil.stats.RecordManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class AudioChannel extends BaseChannel<EncodedFrame> implements Transport.TransportListener {
 private static final String TAG = "AudioChannel";
    public AudioChannel(Transport transport) {
        super(transport);

        // The read queue of 24 frames, and its stats record, are only created when the transport
        // is already open; otherwise readQueue stays null.
        type = ChannelType.Audio;
        if(transport.isOpen()) {
            readQueue = new LinkedBlockingDeque<>(24);
            RecordManager.createRecord(this.toString());
        }
        // From here on, every readOnce on this transport delivers its buffer to onReceive below.
        transport.setListener(this);
        codec = new PacketCodec();
    }

    public void onReceive(ByteBuffer bb) {

        // The buffer arrives in write mode from the transport's read; flip exposes the bytes read
        // so far.
        bb.flip();
        while(bb.hasRemaining()) {
            //get int from buffer
            if(bb.remaining() < 4) {
                break;
            }
            // Saved so an incomplete packet can be rewound and its 4-byte length prefix read again
            // next time.
            int startPos = bb.position();
            int packetSize = bb.getInt();
            // A negative length cannot be resynchronised, so all buffered bytes are thrown away;
            // clear leaves the buffer in write mode, which is why the method returns without
            // compact.
            if(packetSize < 0) {
                Logger2.logError(TAG, "invalid packetSize: " + packetSize + ", discard buffered data");
                bb.clear();
                return;
            }

            //判断是不是一个完整的packet，包括size和数据
            if(bb.remaining() < packetSize) {
                //数据不够，退出
                bb.position(startPos);
                break;
            } else {
                //finish read
                //add new created packet to channel
                //prepare for next packet
                int limit = bb.limit();
                // Caps the limit at the end of this packet so decode cannot read into the next
                // one; for example position 4 and packetSize 10 give limit 14. The original limit
                // is put back after the frame is handled.
                bb.limit(bb.position() + packetSize);
                if(bb.remaining() != packetSize) {
                    Logger2.logError(TAG, "remaining is not equal to packetSize" + bb.remaining() + ", " + packetSize);
                }
                EncodedFrame frame = codec.decode(bb);
                if(frame == null) {
                    bb.limit(limit);
                    continue;
                }
                // The recorded size adds the 4-byte length prefix to the payload size.
                RecordManager.recordPacket(this.toString(), packetSize+4, frame.getFlags());
                if (readListener != null) {
                    if (frame.getFrameType() == EncodedFrame.FrameType.FRAME) {
                        // Non-blocking offer: when all 24 slots are taken, the frame is lost
                        // rather than stalling the receive thread.
                        if (!readQueue.offer(frame)) {
                            Logger2.logError(TAG, "read queue is full, drop this packet: "+ frame.getFrameType() +", frame id="+ frame.getFlags() + ", queue size="+readQueue.size() + ", remain="+readQueue.remainingCapacity());
                        }
                    } else {
                        // A CONFIG frame discards every frame still queued, so the consumer sees
                        // the new configuration before any later frame.
                        if (frame.getFrameType() == EncodedFrame.FrameType.CONFIG) {
                            readQueue.clear();
                            Logger2.logWarn(TAG, "clear queue");
                        }

                        try {
                            // Any non-FRAME type waits up to one second for space, blocking the
                            // transport's read thread meanwhile.
                            if (!readQueue.offer(frame, 1000, TimeUnit.MILLISECONDS)) {
                                Logger2.logError(TAG, "read queue is full, drop this key packet: "+ frame.getFrameType() +", frame id="+ frame.getFlags() + ", queue size="+readQueue.size() + ", remain="+readQueue.remainingCapacity());
                            }
                        } catch (InterruptedException e) {
                            Logger2.logError(TAG, "interrupted while queuing key packet, dropped: "+ frame.getFrameType() +", frame id="+ frame.getFlags());
                            // Restores the interrupt flag so the thread calling readOnce can still
                            // see it.
                            Thread.currentThread().interrupt();
                        }
                    }
                } else {
                    // Without a listener only CONFIG frames are kept, replacing whatever was
                    // queued; every other frame is logged and dropped.
                    if (frame.getFrameType() == EncodedFrame.FrameType.CONFIG) {
                        readQueue.clear();
                        try {
                            if (!readQueue.offer(frame, 1000, TimeUnit.MILLISECONDS)) {
                                Logger2.logError(TAG, "read queue is full, drop this key packet: "+ frame.getFrameType() +", frame id="+ frame.getFlags() + ", queue size="+readQueue.size() + ", remain="+readQueue.remainingCapacity());
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                        }
                    } else {
                        Logger2.logError(TAG, "readAsyncListener has not been registered yet");
                    }
                }

                bb.limit(limit);
            }
        }
        // Moves unread bytes of a partial packet to the front and returns the buffer to write mode
        // for the next read.
        bb.compact();

    }

    @Override
    public boolean writeAsync(EncodedFrame packet) {
        // FRAME packets use the non-blocking offer and fail at once when the send queue is full;
        // every other type goes through offerBlocking, which waits up to 1 s on TcpChannel and 5 s
        // on UdtChannel.
        boolean isOffer;
        ByteBuffer bb = codec.encode(packet);
        if (packet.getFrameType() == EncodedFrame.FrameType.FRAME) {
            isOffer = transport.offer(bb);
            if(!isOffer){
                Logger2.logError(TAG, String.format("send queue is full, discard this packet, id=%d, size=%d", packet.getFlags(), bb.remaining()));
            }
        } else {
            isOffer = transport.offerBlocking(bb, true);
            if(!isOffer){
                Logger2.logError(TAG, String.format("send queue is full, already waiting for this key packet, id=%d, size=%d, flag=%d", packet.getFlags(), bb.remaining(), packet.getFrameType().getValue()));
            }
        }
        return isOffer;
    }

    @Override
    public void writeSync(EncodedFrame packet) throws IOException {
        ByteBuffer bb = codec.encode(packet);
        int wantWrite = bb.remaining();
        // TcpChannel returns -1 once stopped, which shows up here as a logged mismatch rather than
        // an exception.
        int wroteCnt = transport.writeSync(bb);
        if(wroteCnt != wantWrite) {
            Logger2.logError(TAG, "writePacketSync failed in AudioPacket: size="+ wroteCnt +", remain="+wantWrite);
        }
    }
}
