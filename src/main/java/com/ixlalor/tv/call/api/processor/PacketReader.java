/*
 * Reads typed fields in order from a packet body held in memory, using DataInputStream. Integers
 * are four bytes big-endian, and strings are modified UTF-8 with a two-byte length prefix. Read
 * failures are logged and replaced by fallback values: -1 for integers, an empty string for
 * strings, and null for byte arrays. As a result, no IOException reaches callers.
 */
package com.ixlalor.tv.call.api.processor;

import com.ixlalor.tv.call.api.transport.ByteArrayUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class PacketReader {
    ByteArrayInputStream byteStream;
    DataInputStream dataStream;

    public PacketReader(byte[] data) {
        byteStream = new ByteArrayInputStream(data);
        dataStream = new DataInputStream(byteStream);
    }

    public void close() {
        try {
            dataStream.close();
            byteStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Returns only the bytes actually read, or null at end of stream.
    public byte[] readBytes(int count) {
        try {

            if (count < 0) {
                return null;
            }
            // Example: count 10 with 6 bytes left allocates 6 and returns those 6. A count of 0
            // skips the end-of-stream check.
            int available = byteStream.available();
            if (count > 0 && available == 0) {
                return null;
            }
            byte[] ret = new byte[Math.min(count, available)];
            int ret_count = dataStream.read(ret);

            if (ret_count != -1){
                return ByteArrayUtils.copyRange(ret, 0, ret_count);
            }

            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Integer readInt() {
        try {
            return dataStream.readInt();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // -1 is also a legal integer, so a caller cannot tell a failed read from a real -1.
        return -1;
    }

    public String readString() {
        try {
            return dataStream.readUTF();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
