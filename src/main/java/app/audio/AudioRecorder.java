package app.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Process;
import android.os.SystemClock;

import java.io.IOException;
import java.nio.ByteBuffer;

import app.channel.AudioChannel;
import app.media.buffer.Logger2;
import app.message.EncodedFrame;
import app.net.conn.AppThreads;
import app.net.conn.CaptureThread;

/**
 * Records PCM on its own thread and sends it on the session's audio channel in 40 ms frames, in the
 * format the sink's AudioTrackDecoder plays (22050 Hz, 16 bit).
 */
public abstract class AudioRecorder {

    public interface RecorderCallback {
        void onStarted();

        void onError();

        void onStopped();
    }

    static final String TAG = "ars";
    static final int SAMPLE_RATE = SampleRate._22050HZ.getValue();
    static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final int FRAME_MS = 40;

    private final AudioChannel channel;
    private final RecorderCallback callback;
    private final CaptureThread worker = new CaptureThread();

    AudioRecorder(AudioChannel channel, RecorderCallback callback) {
        this.channel = channel;
        this.callback = callback;
    }

    /**
     * The AudioRecord for this source; it is started, read and released here.
     */
    abstract AudioRecord createRecord();

    static int channelMask(int channelCount) {
        return channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
    }

    public void start() {
        worker.start(this::record, getClass().getSimpleName());
    }

    public void stop() {
        worker.stop();
    }

    private void record() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        AudioRecord record = null;
        try {
            record = createRecord();
            record.startRecording();
        } catch (RuntimeException e) {
            Logger2.logErrorThrowable(TAG, "audio capture unavailable", e);
            if (record != null) {
                record.release();
            }
            callback.onError();
            return;
        }
        callback.onStarted();
        int frameBytes = FRAME_MS * SAMPLE_RATE / 1000 * record.getChannelCount() * 2;
        byte[] pcm = new byte[frameBytes];
        int index = 0;
        boolean failed = false;
        try {
            while (worker.isRunning()) {
                int n = record.read(pcm, 0, pcm.length);
                if (n < 0) {
                    failed = true;
                    break;
                }
                ByteBuffer data = AppThreads.getLogger().obtain(n);
                data.put(pcm, 0, n);
                data.flip();
                try {
                    channel.writeSync(new EncodedFrame(EncodedFrame.FrameType.FRAME, SystemClock.uptimeMillis(), index++, data));
                } finally {
                    AppThreads.getLogger().release(data);
                }
            }
        } catch (IOException e) {
            Logger2.logErrorThrowable(TAG, "audio channel closed", e);
        } finally {
            record.stop();
            record.release();
        }
        if (failed) {
            callback.onError();
        } else {
            callback.onStopped();
        }
    }
}
