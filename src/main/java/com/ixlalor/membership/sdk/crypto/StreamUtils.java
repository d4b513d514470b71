package com.ixlalor.membership.sdk.crypto;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Utilities for Streams.
 * 
 */
public final class StreamUtils
{
    /**
     * Reads from the {@code Reader} and writes to the {@code Writer}.
     * <p/>
     * 
     * @param reader
     *            {@code Reader}
     * @param writer
     *            {@code Writer}
     * @throws IOException
     *             if an I/O error occurs
     */
    public static void copy(Reader reader, Writer writer) throws IOException
    {
        // Copies in 4096-char chunks until read returns -1. Neither stream is flushed or closed
        // here.
        char[] buffer = new char[4096];
        int n = 0;
        while ((n = reader.read(buffer)) >= 0) {
            writer.write(buffer, 0, n);
        }
    }
}
