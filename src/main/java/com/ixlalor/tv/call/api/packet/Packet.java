/*
 * Holds type plus length and bytes filled by subclasses; the base getBytes always throws
 * NullPointerException, so subclasses override it.
 */
package com.ixlalor.tv.call.api.packet;

public class Packet {

    protected int type;
    protected int length;
    protected byte[] bytes;

    public Packet(int type) {

        this.type = type;
    }

    public int getLength() {
        return length;
    }

    public byte[] getBytes() {
        throw new NullPointerException();
    }

}
