package com.ixlalor.tv.call.api.transport;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ixlalor.tv.call.api.DualValueListener;
import com.ixlalor.tv.call.api.TvCallApi;
import com.ixlalor.tv.util.TvLog;

import java.util.Arrays;

/**
 * Voice search: records the microphone (16 kHz, mono, 16-bit PCM) and streams it to the TV as raw
 * data packets, id 1 for each chunk and id 2 with no data when recording stops. The listener gets
 * the loudness of each chunk (onPrimary, 0 to about 22) and the TV's answers (onSecondary).
 */
public class PcmRecorder {
    private static final String TAG = "PcmRecorder";
    private static final int SAMPLE_RATE = 16000;
    public static final int ID_AUDIO = 1;
    public static final int ID_END = 2;
    private static final PcmRecorder instance = new PcmRecorder();
    private volatile boolean recording;
    private volatile Thread worker;

    private PcmRecorder() {
    }

    public static PcmRecorder getInstance() {
        return instance;
    }

    public synchronized void start(final DualValueListener listener) {
        if (recording) {
            return;
        }
        recording = true;
        // the voice answers of the TV (type 65) go to this listener
        TvCallApi.getInstance().getListenersByType().put(DualValueListener.class, listener);
        final Thread previous = worker;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // the last recording lets go of the microphone and ends first
                if (previous != null) {
                    try {
                        previous.join();
                    } catch (InterruptedException ignored) {
                    }
                }
                record(listener);
            }
        }, TAG);
        worker.start();
    }

    public synchronized void stop() {
        recording = false;
    }

    private void record(DualValueListener listener) {
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 3200));
            audioRecord.startRecording();
            byte[] buffer = new byte[Math.max(size, 3200)];
            while (recording && worker == Thread.currentThread()) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read < 0) {
                    TvLog.logError(TAG, "read failed: " + read);
                    break;
                }
                if (read == 0) {
                    continue;
                }
                listener.onPrimary(level(buffer, read));
                TvCallApi.getInstance().sendRawData(ID_AUDIO, Arrays.copyOf(buffer, read));
            }
        } catch (RuntimeException e) {
            TvLog.logError(TAG, "record failed: " + e);
        } finally {
            synchronized (this) {
                if (worker == Thread.currentThread()) {
                    recording = false;
                }
            }
            if (audioRecord != null) {
                audioRecord.release();
            }
            TvCallApi.getInstance().sendRawData(ID_END, new byte[0]);
        }
    }

    /**
     * A quarter of the chunk's power in decibels.
     */
    private static int level(byte[] pcm, int length) {
        double sum = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            int sample = (short) ((pcm[i] & 0xFF) | pcm[i + 1] << 8);
            sum += (double) sample * sample;
        }
        double mean = sum / Math.max(1, length / 2);
        return mean < 1 ? 0 : (int) (10 * Math.log10(mean) / 4);
    }
}
