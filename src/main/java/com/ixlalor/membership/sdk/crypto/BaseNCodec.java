package com.ixlalor.membership.sdk.crypto;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Base class for Base-N codecs: block sizes, padding byte and the buffer handling shared by
 * encoding and decoding.
 */
public abstract class BaseNCodec
{
    public static final Charset utf8Charset = Charset.forName("UTF-8");

    protected static final byte PAD_DEFAULT = '='; // Allow static access to default
    protected final byte padding; // Allow subclasses to access the padding value

    protected final int lineLength;
    /**
     * Every 3 input bytes map to 4 output characters, and a short final block is padded with '='.
     */
    private final int unencodedBlockSize;
    private final int encodedBlockSize;
    private final int lineSeparatorLength;

    protected BaseNCodec(final int lineSeparatorLength)
    {
        this(0, lineSeparatorLength);
    }

    /**
     * Chunking is always off; block sizes are fixed to 3 (un-encoded) and 4 (encoded).
     * 
     * @param ignoredLineLength
     *            not used
     * @param lineSeparatorLength
     *            length of the line separator
     */
    private BaseNCodec(int ignoredLineLength, final int lineSeparatorLength)
    {
        this.unencodedBlockSize = 3;
        this.encodedBlockSize = 4;
        // A lineLength of 0 means no line separators are inserted.
        this.lineLength = 0;
        this.lineSeparatorLength = lineSeparatorLength;

        this.padding = PAD_DEFAULT;
    }

    /**
     * Subclasses process pLength bytes of pArray starting at inPos and keep state in context
     * between calls.
     */
    abstract void decode(final byte[] pArray, final int inPos, final int pLength,
            final CodecBuffer context);

    abstract void encode(final byte[] pArray, final int inPos, final int pLength,
            final CodecBuffer context);

    /**
     * Holds the state of an encode or decode operation.
     */
    static final class CodecBuffer
    {
        byte[] buffer; // either the input or output buffer
        int pos; // current position in the buffer
        int readPos; // position of the next byte to read from the buffer

        int currentLinePos; // Current position in a line
        int modulus;
        int ibitWorkArea; // workArea for base-n group of ints
        long lbitWorkArea; // workArea for base-n group longs

        boolean eof; // Whether the end of the input has been reached

        @Override
        public final String toString()
        {
            return String.format(
                    "%s[buffer=%s, currentLinePos=%s, eof=%s, " +
                    "ibitWorkArea=%s, lbitWorkArea=%s, modulus=%s, pos=%s, readPos=%s]",
                    this.getClass().getSimpleName(), Arrays.toString(buffer), currentLinePos, eof,
                    ibitWorkArea, lbitWorkArea, modulus, pos, readPos);
        }
    }

    /**
     * Makes sure the context's buffer has room for {@code size} more bytes: allocates a new
     * 8192-byte buffer if there is none, otherwise doubles it when it is too small.
     * 
     * @param size
     *            number of bytes still to be written
     * @param context
     *            the context to be used
     * @return the context's buffer
     */
    protected static byte[] ensureBufferSize(final int size, final CodecBuffer context)
    {
        // First use allocates 8192 bytes and resets both positions. Growth doubles the array and
        // copies the old contents, so pos and readPos stay valid.
        if (context.buffer == null) {
            context.buffer = new byte[8192];
            context.pos = 0;
            context.readPos = 0;
        } else if (context.buffer.length < context.pos + size) {
            final byte[] b = new byte[context.buffer.length * 2];
            System.arraycopy(context.buffer, 0, b, 0, context.buffer.length);
            context.buffer = b;
        }
        return context.buffer;
    }

    /**
     * Returns whether or not the <code>octet</code> is in the Base-N alphabet.
     * 
     * @param octet
     *            The value to test
     * @return {@code true} if the value is defined in the Base-N alphabet {@code false} otherwise.
     */
    protected abstract boolean isInAlphabet(byte octet);

    /**
     * Tests whether a given byte array contains at least one byte of the alphabet or the padding
     * byte.
     *
     * @param arrayOctet
     *            byte array to test
     * @return {@code true} if any byte is the padding byte or in the alphabet; {@code false} if
     *         none is, or if the array is null or empty
     */
    protected final boolean containsAlphabetOrPad(final byte[] arrayOctet)
    {
        // A null array gives false, and an empty one falls through the loop to false.
        if (arrayOctet == null) {
            return false;
        }
        for (final byte element : arrayOctet) {
            if (padding == element || isInAlphabet(element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: 10 bytes give (10 + 2) / 3 = 4 blocks, times 4 = 16 characters. An empty array
     * gives 0.
     */
    public final long getEncodedLength(final byte[] pArray)
    {
        // Calculate non-chunked size - rounded up to allow for padding
        // cast to long is needed to avoid possibility of overflow
        long len = (long) ((pArray.length + unencodedBlockSize - 1) / unencodedBlockSize)
                * encodedBlockSize;
        if (lineLength > 0) { // ie chunking is in effect
            // Round up to nearest multiple
            len += ((len + lineLength - 1) / lineLength) * lineSeparatorLength;
        }
        return len;
    }

    /**
     * Reads bytes from the context's buffer and places them at the start of the {@code b} array.
     * The read bytes are then consumed from the context's buffer.
     *
     * @param b
     *            byte[] the output buffer to read data into
     * @param bAvail
     *            int the maximum number of bytes to read
     * @param context
     *            the context to be used
     * @return int The number of bytes read into {@code b}, or -1 at end of input
     */
    static int readResults(final byte[] b, final int bAvail, final CodecBuffer context)
    {
        // Copies at most bAvail unread bytes. Once all are consumed, the buffer is set to null so
        // the next ensureBufferSize allocates a fresh one.
        if (context.buffer != null) {
            final int len = Math.min(context.buffer != null ? context.pos - context.readPos : 0, bAvail);
            System.arraycopy(context.buffer, context.readPos, b, 0, len);
            context.readPos += len;
            if (context.readPos >= context.pos) {
                context.buffer = null; // buffer drained
            }
            return len;
        }
        // 0 means no output is available yet but more may come; -1 only after eof.
        return context.eof ? -1 : 0;
    }
}
