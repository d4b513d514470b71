/*
 * Copies and reads streams. The byte and char copies run until the source reports end of stream,
 * and the readText variants collect a Reader into a StringWriter, wrapping an InputStream in a
 * reader first. None of the methods close the streams they are given. A wrapper is also provided
 * that runs every OutputStream call while holding a lock object.
 */
package com.ixlalor.alita.sdk.sign;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * <pre>
 *   Stream工具类
 * </pre>
 */
public class StreamUtil {

    /**
     * Byte buffer size used when a caller passes -1; the char copy uses 4096 instead.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 8;

    public static void io(InputStream src, OutputStream dest) throws IOException {
        io(src, dest, -1);
    }

    public static String readText(InputStream src) throws IOException {
        return readText(src, null, -1);
    }

    public static OutputStream synchronizedOutputStream(OutputStream out) {
        return new SynchronizedOutputStream(out);
    }

    /**
     * Each operation runs inside synchronized(lock), so callers sharing one lock cannot interleave
     * their individual calls.
     */
    private static class SynchronizedOutputStream extends OutputStream {

        private Object lock;
        private OutputStream out;

        SynchronizedOutputStream(OutputStream out) {
            // Without an explicit lock, the wrapped stream itself is the monitor, so other code
            // synchronizing on that stream is excluded too.
            this(out, out);
        }

        SynchronizedOutputStream(OutputStream out, Object lock) {
            this.out = out;
            this.lock = lock;
        }

        @Override
        public void close() throws IOException {
            synchronized (lock) {
                out.close();
            }
        }

        @Override
        public void flush() throws IOException {
            synchronized (lock) {
                out.flush();
            }
        }

        @Override
        public void write(int b) throws IOException {
            synchronized (lock) {
                out.write(b);
            }
        }

        @Override
        public void write(byte[] b) throws IOException {
            synchronized (lock) {
                out.write(b);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            synchronized (lock) {
                out.write(b, off, len);
            }
        }
    }

    public static void io(InputStream src, OutputStream destination,
                          int bufferSize) throws IOException {
        // -1 selects the 8 KB default; any other value is used as the array length.
        byte[] buffer = new byte[(bufferSize == -1) ? DEFAULT_BUFFER_SIZE
                : bufferSize];
        int len;
        // read returns -1 only at end of stream. Each chunk is written with its actual length,
        // because the buffer may be only partly filled.
        while ((len = src.read(buffer)) >= 0) {
            destination.write(buffer, 0, len);
        }
    }

    public static String readText(InputStream src, String charset)
            throws IOException {
        return readText(src, charset, -1);
    }

    public static OutputStream synchronizedOutputStream(OutputStream out,
                                                        Object lock) {
        return new SynchronizedOutputStream(out, lock);
    }

    public static String readText(InputStream src, String charset,
                                  int bufferSize) throws IOException {
        // A null charset means the platform default encoding.
        Reader reader = charset == null ? new InputStreamReader(src)
                : new InputStreamReader(src, charset);
        return readText(reader, bufferSize);
    }

    public static void io(Reader src, Writer destination) throws IOException {
        io(src, destination, -1);
    }

    public static String readText(Reader src) throws IOException {
        return readText(src, -1);
    }

    public static void io(Reader src, Writer destination, int bufferSize)
            throws IOException {
        // Example: readText(reader) passes -1 down to here, which gives a 4096-char buffer.
        char[] buffer = new char[(bufferSize == -1) ? 4096
                : bufferSize];
        int len;
        while ((len = src.read(buffer)) >= 0) {
            destination.write(buffer, 0, len);
        }
    }

    public static String readText(Reader src, int bufferSize) throws IOException {
        StringWriter sw = new StringWriter();
        io(src, sw, bufferSize);
        return sw.toString();
    }

}
