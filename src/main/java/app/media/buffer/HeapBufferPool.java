package app.media.buffer;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Keeps released heap buffers in buckets of power-of-two capacity, at most PER_BUCKET each, so
 * that frames of similar size reuse one another's arrays. Heap buffers keep array() usable for the
 * audio path.
 */
public class HeapBufferPool implements BufferPool {

    private static final int MIN_SHIFT = 6;
    private static final int BUCKETS = 20;
    private static final int PER_BUCKET = 8;

    @SuppressWarnings("unchecked")
    private final ConcurrentLinkedQueue<ByteBuffer>[] buckets = new ConcurrentLinkedQueue[BUCKETS];

    public HeapBufferPool() {
        for (int i = 0; i < BUCKETS; i++) {
            buckets[i] = new ConcurrentLinkedQueue<>();
        }
    }

    private static int bucketOf(int capacity) {
        int shift = 32 - Integer.numberOfLeadingZeros(Math.max(capacity, 1) - 1);
        return Math.max(shift, MIN_SHIFT) - MIN_SHIFT;
    }

    @Override
    public ByteBuffer obtain(int size) {
        int bucket = bucketOf(size);
        ByteBuffer bb = null;
        if (bucket < BUCKETS) {
            bb = buckets[bucket].poll();
        }
        if (bb == null) {
            bb = ByteBuffer.allocate(bucket < BUCKETS ? 1 << (bucket + MIN_SHIFT) : size);
        }
        bb.clear();
        bb.limit(size);
        return bb;
    }

    @Override
    public void release(ByteBuffer buffer) {
        if (buffer == null || buffer.isDirect() || buffer.isReadOnly()) {
            return;
        }
        int capacity = buffer.capacity();
        // Only whole pooled arrays go back, so a wrapped slice never lands in a bucket.
        if (Integer.bitCount(capacity) != 1 || buffer.arrayOffset() != 0) {
            return;
        }
        int bucket = bucketOf(capacity);
        if (bucket >= BUCKETS || buckets[bucket].size() >= PER_BUCKET) {
            return;
        }
        // ByteBuffer.equals compares contents, so a second release is found by identity.
        for (ByteBuffer pooled : buckets[bucket]) {
            if (pooled == buffer) {
                return;
            }
        }
        buckets[bucket].offer(buffer);
    }
}
