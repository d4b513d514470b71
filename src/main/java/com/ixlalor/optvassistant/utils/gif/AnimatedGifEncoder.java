package com.ixlalor.optvassistant.utils.gif;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an animated GIF89a that loops for ever: start, then setDelay and addFrame for each frame,
 * then finish. All frames share one 252-colour palette (6 levels of red, 7 of green, 6 of blue)
 * and take the size of the first frame; a frame of another size is scaled to it.
 */
public class AnimatedGifEncoder {
    private static final int RED_LEVELS = 6;
    private static final int GREEN_LEVELS = 7;
    private static final int BLUE_LEVELS = 6;

    private OutputStream out;
    private int width;
    private int height;
    /**
     * Delay after each frame, in hundredths of a second as GIF stores it.
     */
    private int delayCentis;
    private boolean headerWritten;

    /**
     * Begins a GIF on the stream; the stream is not closed by finish.
     */
    public boolean start(OutputStream out) {
        if (out == null) {
            return false;
        }
        this.out = out;
        headerWritten = false;
        return true;
    }

    /**
     * How long each following frame shows, in milliseconds (GIF keeps hundredths of a second).
     */
    public void setDelay(int ms) {
        delayCentis = Math.round(ms / 10.0f);
    }

    /**
     * Appends one frame. Returns false for a null bitmap or when start was not called.
     */
    public boolean addFrame(Bitmap frame) throws IOException {
        if (frame == null || out == null) {
            return false;
        }
        if (!headerWritten) {
            width = frame.getWidth();
            height = frame.getHeight();
            writeHeader();
            headerWritten = true;
        }
        Bitmap image = frame;
        if (frame.getWidth() != width || frame.getHeight() != height) {
            image = Bitmap.createScaledBitmap(frame, width, height, true);
        }
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        writeFrame(pixels);
        return true;
    }

    /**
     * Ends the GIF. Returns false when start was not called.
     */
    public boolean finish() throws IOException {
        if (out == null) {
            return false;
        }
        out.write(0x3b);
        out.flush();
        out = null;
        return true;
    }

    private void writeHeader() throws IOException {
        out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        writeShort(width);
        writeShort(height);
        // Global colour table of 256 entries (size field 7), 8 bits per primary.
        out.write(0xf7);
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; i++) {
            if (i < RED_LEVELS * GREEN_LEVELS * BLUE_LEVELS) {
                int r = i / (GREEN_LEVELS * BLUE_LEVELS);
                int g = (i / BLUE_LEVELS) % GREEN_LEVELS;
                int b = i % BLUE_LEVELS;
                out.write(r * 255 / (RED_LEVELS - 1));
                out.write(g * 255 / (GREEN_LEVELS - 1));
                out.write(b * 255 / (BLUE_LEVELS - 1));
            } else {
                out.write(new byte[3]);
            }
        }
        // NETSCAPE2.0 application extension: loop count 0, for ever.
        out.write(new byte[]{0x21, (byte) 0xff, 0x0b, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 0x03, 0x01});
        writeShort(0);
        out.write(0);
    }

    private void writeFrame(int[] pixels) throws IOException {
        // Graphic control extension: no transparency, the frame's delay.
        out.write(new byte[]{0x21, (byte) 0xf9, 0x04, 0x00});
        writeShort(delayCentis);
        out.write(0);
        out.write(0);
        // Image descriptor: the whole canvas, no local colour table.
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        out.write(0);
        byte[] indices = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (((c >> 16) & 0xff) * (RED_LEVELS - 1) + 127) / 255;
            int g = (((c >> 8) & 0xff) * (GREEN_LEVELS - 1) + 127) / 255;
            int b = ((c & 0xff) * (BLUE_LEVELS - 1) + 127) / 255;
            indices[i] = (byte) ((r * GREEN_LEVELS + g) * BLUE_LEVELS + b);
        }
        out.write(8);
        new LzwWriter(out).write(indices);
        out.write(0);
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    /**
     * GIF's variable-width LZW over 8-bit indices: codes grow from 9 to 12 bits, and the table is
     * cleared when it holds 4096 codes. Output goes in sub-blocks of at most 255 bytes.
     */
    private static final class LzwWriter {
        private static final int CLEAR = 256;
        private static final int END = 257;
        private static final int MAX_CODES = 4096;

        private final OutputStream out;
        private final byte[] block = new byte[255];
        private int blockLength;
        private int bitBuffer;
        private int bitCount;
        private int codeWidth;

        LzwWriter(OutputStream out) {
            this.out = out;
        }

        void write(byte[] indices) throws IOException {
            // Each table entry is keyed by (prefix code << 8 | next index).
            java.util.HashMap<Integer, Integer> table = new java.util.HashMap<>();
            int nextCode = END + 1;
            codeWidth = 9;
            writeCode(CLEAR);
            int prefix = indices.length > 0 ? indices[0] & 0xff : -1;
            for (int i = 1; i < indices.length; i++) {
                int index = indices[i] & 0xff;
                int key = (prefix << 8) | index;
                Integer code = table.get(key);
                if (code != null) {
                    prefix = code;
                    continue;
                }
                writeCode(prefix);
                if (nextCode < MAX_CODES) {
                    table.put(key, nextCode++);
                    // The decoder widens once it has assigned 1 << codeWidth codes.
                    if (nextCode > (1 << codeWidth) && codeWidth < 12) {
                        codeWidth++;
                    }
                } else {
                    writeCode(CLEAR);
                    table.clear();
                    nextCode = END + 1;
                    codeWidth = 9;
                }
                prefix = index;
            }
            if (prefix >= 0) {
                writeCode(prefix);
                // The decoder adds its entry for this code before reading END.
                if (nextCode >= (1 << codeWidth) && codeWidth < 12) {
                    codeWidth++;
                }
            }
            writeCode(END);
            if (bitCount > 0) {
                writeByte(bitBuffer & 0xff);
            }
            flushBlock();
        }

        private void writeCode(int code) throws IOException {
            bitBuffer |= code << bitCount;
            bitCount += codeWidth;
            while (bitCount >= 8) {
                writeByte(bitBuffer & 0xff);
                bitBuffer >>>= 8;
                bitCount -= 8;
            }
        }

        private void writeByte(int b) throws IOException {
            block[blockLength++] = (byte) b;
            if (blockLength == block.length) {
                flushBlock();
            }
        }

        private void flushBlock() throws IOException {
            if (blockLength > 0) {
                out.write(blockLength);
                out.write(block, 0, blockLength);
                blockLength = 0;
            }
        }
    }
}
