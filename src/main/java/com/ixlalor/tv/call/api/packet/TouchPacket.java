/*
 * Type-123 packets carrying a code, 0x7D from createDown or 0x7E from createUp, followed by the
 * event's x and y as 4-byte floats, a 12-byte body.
 */
package com.ixlalor.tv.call.api.packet;

import android.view.MotionEvent;

import java.util.List;

public class TouchPacket extends EncodedPacket {

    public int code;
    public float x;
    public float y;


    public TouchPacket() {
        super(123);
    }

    public static TouchPacket createDown(MotionEvent event) {
        TouchPacket packet = new TouchPacket();

        packet.code = 0x7D;
        // MotionEvent.getX and getY give the first pointer's position, so other pointers of a
        // multi-touch event are not sent.
        packet.x = event.getX();
        packet.y = event.getY();

        return packet;
    }

    public static TouchPacket createUp(MotionEvent event) {
        TouchPacket packet = new TouchPacket();

        packet.code = 0x7E;
        packet.x = event.getX();
        packet.y = event.getY();

        return packet;
    }

    @Override
    void writeFields(List<Object> fields) {
        fields.add(code);
        fields.add(x);
        fields.add(y);
    }
}
