/*
 * A static registry, keyed by string, of plain and file-backed recorders. Every method returns at
 * once while enabled is false. Create methods register a recorder and tell the listener. Record
 * and mark methods add counts, timestamps or FrameEvents for a key and ignore unknown keys, except
 * recordPacket. Remove methods drop the entry, and for file records they stop the writer thread by
 * clearing running.
 */
package app.netutil.stats;

import app.message.NalPacket;

import java.util.concurrent.ConcurrentHashMap;

public class RecordManager {

    /**
     * A boxed Boolean, so a null value would throw when it is unboxed in FileRecordData.
     */
    public static Boolean isClient = true;

    public static RecordListener listener;

    private static boolean enabled;

    private static ConcurrentHashMap<String, RecordData> records = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, FileRecordData> fileRecords = new ConcurrentHashMap<>();

    public static void markInput(String key)
    {
        if (!enabled)return;

        RecordData data = records.get(key);

        if (data != null) {
            // Only a timestamp is added here, and inputCount is not changed, unlike markOutput.
            data.inputTimes.offer(System.currentTimeMillis());
        }

    }

    public static void markOutput(String key)
    {
        if (!enabled)return;

        RecordData data = records.get(key);

        if (data != null) {
            data.outputCount++;
            data.outputTimes.offer(System.currentTimeMillis());
        }
    }

    /**
     * Adds a kind 1 event with the input time and sequence, which the writer thread later pairs
     * with sends or outputs of the same sequence.
     */
    public static void recordInputFrame(String key, int seq)
    {
        if (!enabled)return;

        FileRecordData data = fileRecords.get(key);
        long now = System.currentTimeMillis();

        if (data != null) {

            data.inputTimes.offer(now);

            FrameEvent event = new FrameEvent();
            event.inputTime = now;
            event.sequence = seq;
            event.kind = 1;

            data.inputQueue.offer(event);


        }

    }

    /**
     * The kind 2 event gets an output time but no sequence, while recordDecoded also sets one.
     */
    public static void recordOutputFrame(String key)
    {
        if (!enabled)return;

        FileRecordData data = fileRecords.get(key);
        long now = System.currentTimeMillis();

        if (data != null) {
            data.outputCount++;
            data.outputTimes.offer(now);

            FrameEvent event = new FrameEvent();
            event.outputTime = now;
            event.kind = 2;
            data.outputQueue.offer(event);

        }
    }

    /**
     * Any record already under the key is replaced, and the listener is told through onCreate.
     */
    public static void createRecord(String key)
    {
        if (!enabled)return;

        RecordData data = new RecordData();
        data.resetInput();
        data.resetOutput();

        records.put(key, data);

        if (listener != null) {
            listener.onCreate(key);
        }
    }

    /**
     * Recording and its writer thread start before the entry is stored, and the listener is told
     * through add rather than onCreate.
     */
    public static void createFileRecord(String key)
    {

        if (!enabled)return;

        FileRecordData data = new FileRecordData();
        data.resetInput();
        data.resetOutput();
        data.startRecording();
        fileRecords.put(key, data);

        if (listener != null) {
            listener.add(key);
        }
    }

    /**
     * The key must already exist through createRecord, because data is used without a null check.
     * The seq value is stored in frameSize.
     */
    public static void recordPacket(String key, int byteCount, int seq)
    {

        if (!enabled)return;

        RecordData data = records.get(key);
        FrameEvent event = new FrameEvent();
        event.startTime = System.currentTimeMillis();
        event.size = byteCount;
        data.frameSize = seq;
        data.eventQueue.offer(event);

    }

    /**
     * One event object goes into both eventQueue and sendQueue, so times the writer thread sets on
     * the send entry also show in eventQueue. The NAL timestamp is cast to int, keeping its low 32
     * bits, and serves as the sequence.
     */
    public static void recordFrame(String key, NalPacket nal, int byteCount, int br)
    {
        if (!enabled)return;

        FileRecordData data = fileRecords.get(key);
        long now = System.currentTimeMillis();
        if (data != null) {
            data.inputCount++;
            data.bitrate = br;
            FrameEvent event = new FrameEvent();
            event.startTime = now;
            event.sequence = (int) nal.getTimestamp();
            event.kind = nal.getFrameType().getValue();
            event.size = byteCount;
            data.frameSize = (int) nal.getTimestamp();

            data.eventQueue.offer(event);
            data.sendQueue.offer(event);
        }
    }

    /**
     * The sequence uses the same int cast of the NAL timestamp as recordFrame, so writeSendLog can
     * match the two.
     */
    public static void recordEncoded(String key, NalPacket nal)
    {
        if (!enabled)return;

        FileRecordData data = fileRecords.get(key);
        if (data != null) {
            FrameEvent event = new FrameEvent();
            event.encodedTime = System.currentTimeMillis();
            event.sequence = (int) nal.getTimestamp();
            data.encodedQueue.offer(event);
        }
    }

    /**
     * Adds the bytes to a running total and counts one packet.
     */
    public static void recordBytes(String key, int bytes)
    {

        if (!enabled)return;

        FileRecordData data = fileRecords.get(key);

        if (data != null) {
            data.totalBytes += bytes;
            data.packetCount ++;
        }
    }

    /**
     * Carries the sequence, so writeOutputLog can pair this output with its input event.
     */
    public static void recordDecoded(String key, NalPacket nal)
    {
        if (!enabled)return;

        FileRecordData data = fileRecords.get(key);
        if (data != null) {
            FrameEvent event = new FrameEvent();
            event.outputTime = System.currentTimeMillis();
            event.sequence = (int) nal.getTimestamp();
            event.kind = nal.getFrameType().getValue();
            data.outputQueue.offer(event);
        }
    }

    public static void removeRecord(String key)
    {
        if (!enabled)return;

        records.remove(key);

        if (listener != null) {
            listener.onRemove(key);
        }
    }

    /**
     * Clearing running makes the writer thread leave its loop, after any sleep it is in, and close
     * the file. Events still queued are not written.
     */
    public static void removeFileRecord(String key)
    {
        if (!enabled)return;

        FileRecordData data = fileRecords.remove(key);

        if (data != null) {
            data.running = false;
        }

        if (listener != null) {
            listener.remove(key);
        }
    }

    /**
     * When frames is zero or negative, both bounds stay unchanged, and bytes is applied only
     * together with a positive frames.
     */
    public static void setBounds(String key, int frames, int bytes)
    {
        if (!enabled)return;

        FileRecordData data = fileRecords.get(key);
        if (data != null) {
            if (frames > 0) {
                data.thresholdFrames = frames;
                data.thresholdBytes = bytes ;
            }

        }
    }



    /**
     * onCreate and onRemove report plain records, and add and remove report file records.
     */
    public interface RecordListener {
        void onCreate(String key);
        void add(String key);
        void onRemove(String key);
        void remove(String key);
    }
}
