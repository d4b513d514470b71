/*
 * Decodes control messages from the transport's receive buffer into a 64-slot queue for the
 * inherited read loop, and encodes outgoing messages for the transport. Framing is left to the
 * codec: decode returning null means too few bytes, so the position is rewound and compact keeps
 * them for the next read. When the queue is full a decoded message is logged and discarded.
 * setHandler hands a SecureMessageCodec to the codec, and writeAsync always uses the non-blocking
 * offer.
 */
package app.channel;

import app.codec.ControlCodec;
import app.link.SecureMessageCodec;
import app.media.buffer.Logger2;
import app.message.ControlMessage;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingDeque;

public class ControlChannel extends BaseChannel<ControlMessage> implements Transport.TransportListener {

    public ControlChannel(Transport transport) {
        super(transport);
        type = ChannelType.Control;
        codec = new ControlCodec();
        if(transport.isOpen()) {
            readQueue = new LinkedBlockingDeque<>(64);
        }
        transport.setListener(this);
    }

    @Override
    public void onReceive(ByteBuffer bb) {
        bb.flip();

        while(bb.hasRemaining()) {
            // Saved so a partly received message can be rewound and decoded again once more bytes
            // arrive.
            int startPos = bb.position();

            ControlMessage msg = codec.decode(bb);
            if(msg == null) {
                bb.position(startPos);
                break;
            } else {
                if(!readQueue.offer(msg)) {
                    Logger2.logError("ars", "read queue is full, discard this msg: " + msg.describe());
                }
            }
        }
        // Keeps any undecoded tail and returns the buffer to write mode for the transport's next
        // read.
        bb.compact();
    }

    public void setHandler(SecureMessageCodec handler) {
        codec.setTransport(handler);
    }

    @Override
    public boolean writeAsync(ControlMessage packet) {
        Logger2.logDefaultError("control writePacketAsync.........");
        ByteBuffer bb = codec.encode(packet);
        // Non-blocking: returns false at once when the send queue is full.
        boolean isOffer = transport.offer(bb);
        if(!isOffer) {
            Logger2.logError("ars", "send queue is full, discard this packet");
        }
        return isOffer;
    }

    @Override
    public void writeSync(ControlMessage packet) throws IOException {
        ByteBuffer bb = codec.encode(packet);
        int wantRemain = bb.remaining();
        int wroteCnt = transport.writeSync(bb);
        if(wroteCnt != wantRemain) {
            Logger2.logError("ars", "writePacketSync failed in ControlChannel: size="+ wroteCnt +", remain="+wantRemain);
        }
    }
}
