/*
 * Packet handler contract: accepts tests a header, and process handles the body.
 */
package com.ixlalor.tv.call.api.processor;

import com.ixlalor.tv.call.api.bean.DataHeader;

public interface PacketProcessor {
    void process(DataHeader header, byte[] body, PacketContext context);

    boolean accepts(DataHeader header);
}
