/*
 * Receives frames from an audio channel as its read listener and plays them through an AudioTrack.
 * onRead routes each frame by type. A config frame rebuilds the AAC codec with its data as csd-0
 * and recreates the track. An end frame tears everything down. Other frames are rendered only
 * while playing and not muted. With useAudioTrack set, rendered frames go straight to the track;
 * otherwise they are queued to the codec, and a drain thread passes decoded PCM to the track
 * through renderOutput. Queue depth drives a slight speed-up that works off a backlog.
 */
package app.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.PlaybackParams;
import android.os.Process;

import androidx.annotation.NonNull;

import app.channel.AudioChannel;
import app.channel.Channel2;
import app.config.MirrorSession;
import app.media.buffer.Logger2;
import app.netutil.stats.RecordManager;
import app.message.ChannelType;
import app.message.EncodedFrame;
import app.net.conn.AppThreads;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 新建线程读取&播放
 */
public class AudioTrackDecoder extends AacDecoderBase implements Channel2.ReadListener<EncodedFrame> {

    public static final String TAG = "AudioTrackDecoder";
    private AudioTrack audioTrack = null;

    /**
     * playing and muted are set from outside under lock and are both checked before each frame is
     * rendered.
     */
    private boolean playing = false, muted = false;
    /**
     * True while the track runs at fastSpeed, so the speed changes only once each time a threshold
     * is crossed.
     */
    private boolean fastMode = false;
    private boolean running = false;

    private Thread feedThread;
    private AudioFocusManager audioMixer;
    private AudioChannel audioChannel;

    private float normalSpeed = 1.0F;
    private float fastSpeed = 1.1F;

    /**
     * Catch-up starts at this queue depth, but speed returns to normal only at depth 1 or less,
     * which leaves a gap between the two thresholds.
     */
    private int flushThreshold;

    public AudioTrackDecoder() {
        if (useAudioTrack) {
            createAudioTrack();
        }
        flushThreshold = 2;
        Logger2.logDebug(TAG, "mFlushThreshold=" + flushThreshold);
    }

    private void createAudioTrack() {
        AudioAttributes attr = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        AudioFormat format = new AudioFormat.Builder()
                .setEncoding(encoding)
                .setChannelMask(channelMask)
                .setSampleRate(sampleRate.getValue())
                .build();
        audioTrack = new AudioTrack.Builder()
                .setAudioAttributes(attr)
                .setAudioFormat(format)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .setBufferSizeInBytes(outBufferSize * 4)
                .setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY) // API 26
                .build();
        // The track starts playing while still empty, so later non-blocking writes are heard
        // immediately.
        audioTrack.play();
    }

    private boolean isRunning() {
        synchronized (lock) {
            return running;
        }
    }

    private boolean prepareCodec(EncodedFrame.FrameBuffer inputBuffer) {
        MediaFormat format = createFormat(channelMask, outBufferSize);
        // The config frame's payload becomes the codec-specific data the AAC decoder needs before
        // any packet arrives.
        format.setByteBuffer("csd-0", inputBuffer.buffer);
        Logger2.logDebug(TAG, "format=" + format.toString());
        // The previous codec is released before the new one starts, so a repeated config frame
        // replaces it.
        releaseCodec();
        startCodec(format, 0);

        releaseAudioTrack();
        createAudioTrack();
        if (!useAudioTrack) {
            feedThread = new Thread(AudioTrackDecoder.class.getSimpleName()) {
                @Override
                public void run() {
                    // -19 is Android's urgent-audio thread priority.
                    Process.setThreadPriority(-19);
                    // The loop ends when stopPlayback clears running, but each drainOutput call
                    // blocks until the codec yields output.
                    while (isRunning()) {
                        synchronized (lock) {
                            // A newer config frame has started a replacement drain thread.
                            if (feedThread != this) {
                                break;
                            }
                        }
                        drainOutput();
                    }
                }
            };
            // running is set before start so that the new thread's first isRunning check passes.
            synchronized (lock) {
                running = true;
            }
            feedThread.start();
        }

        // Always returns true; a failure inside startCodec leaves the codec null rather than being
        // reported here.
        return true;
    }

    private void releaseAudioTrack() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    private void setPlaybackSpeed(float speed) {
        Logger2.logDebug(TAG, "speed=" + speed);
        try {
            if (audioTrack != null) {
                // Reading the current parameters first means only the speed changes, while the
                // other settings are kept.
                PlaybackParams params = audioTrack.getPlaybackParams();
                params.setSpeed(speed);
                audioTrack.setPlaybackParams(params);
            }
        } catch (Exception e) {
            Logger2.logDefaultWarnThrowable(TAG, e);
        }
    }

    private void renderFrame(@NonNull EncodedFrame frame) {
        try {
            ByteBuffer pcmBuffer = frame.getData();
            int queueSz = audioChannel.getQueueSize();
            // For example, 3 queued packets logs 120 ms at 40 ms each.
            if (queueSz > 1) {
                Logger2.logDebug(TAG, queueSz + " packet left(" + (packetDurationMs * queueSz) + "ms)");
            }
            // A depth of 2 or more switches to 1.1×, and a depth back at 0 or 1 returns to 1.0×.
            if (queueSz >= flushThreshold && !fastMode) {
                setPlaybackSpeed(fastSpeed);
                fastMode = true;
            } else if (queueSz <= 1 && fastMode) {
                setPlaybackSpeed(normalSpeed);
                fastMode = false;
            }
            if (!useAudioTrack) {
                queueInput(pcmBuffer);
                return;
            }
            if (audioTrack != null) {
                // Writes the buffer's backing array, so the frame data must be array-backed. A
                // non-blocking write does not wait when the track is full.
                audioTrack.write(pcmBuffer.array(), pcmBuffer.arrayOffset(), pcmBuffer.remaining(), AudioTrack.WRITE_NON_BLOCKING);
            }
        } catch (Exception e) {
            Logger2.logError(TAG, e.toString());
            e.printStackTrace();
        }
    }

    @Override
    MediaCodec createCodec(String decoderType) throws IOException {
        return MediaCodec.createDecoderByType(decoderType);
    }

    @Override
    void renderOutput(ByteBuffer byteBuffer, MediaCodec.BufferInfo info) {
        // Copies exactly info.size bytes from the current position before the codec gets the
        // buffer back.
        int len = info.size;
        byte[] bytes = new byte[len];
        byteBuffer.get(bytes);
        byteBuffer.clear();
        if (audioTrack != null) {
            // processPcm lets subclasses alter the decoded bytes, but the written length stays
            // len.
            audioTrack.write(processPcm(bytes), 0, len, AudioTrack.WRITE_NON_BLOCKING);
        }
    }

    public void attach(MirrorSession mirrorSession, ChannelType channelType) {
        Logger2.logDebug(TAG, "attach to audio channel");
        audioMixer = AudioFocusManager.getInstance(mirrorSession.getContext());
        boolean mute;
        // Starts muted when the focus manager refuses the listener.
        mute = !audioMixer.addListener(this);
        Logger2.logWarn(TAG, "setMute " + mute);
        setMuted(mute);
        audioChannel = (AudioChannel) mirrorSession.getRedirects().getChannel(channelType);
        audioChannel.setReadListener(this);
        // The channel's string form is the key for RecordManager's input and output marks and for
        // the record's removal in stopPlayback.
        this.sessionId = audioChannel.toString();
    }

    public void detach(MirrorSession mirrorSession, ChannelType channelType) {
        Logger2.logDebug(TAG, "detach from audio channel");
        if (audioChannel != null) {
            // Only the listener is cleared; the track and codec stay until an end frame arrives or
            // stopPlayback is called.
            audioChannel.setReadListener(null);
        }
    }

    @Override
    public void onRead(@NonNull EncodedFrame frame) {
        try {
            if (frame.getFrameType() == EncodedFrame.FrameType.CONFIG) {
                synchronized (lock) {
                    // Holding lock during the rebuild keeps renderFrame and stopPlayback from
                    // using the codec or track while they are being swapped.
                    if (!prepareCodec(frame.copyData())) {
                        Logger2.logDebug(TAG, "prepare codec failed");
                        throw new Exception("prepare codec failed");
                    }
                }
            } else if (frame.getFrameType() == EncodedFrame.FrameType.END) {
                stopPlayback();
            } else {
                synchronized (lock) {
                    if (playing) {
                        if (!muted) {
                            renderFrame(frame);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs for every frame type and also after an exception, so the frame's data buffer is
            // released here once. Nothing may keep that buffer after onRead returns.
            AppThreads.getLogger().release(frame.getData());
        }
    }

    public void setPlaying(boolean enabled) {
        synchronized (lock) {
            playing = enabled;
        }
    }

    public void setMuted(boolean mute) {
        synchronized (lock) {
            muted = mute;
        }
    }

    public void stopPlayback() {
        Logger2.logDebug(TAG, "stop");

        synchronized (lock) {
            // Clearing running makes the drain thread's loop exit at its next check.
            running = false;
            lock.notify();
        }
        // Relies on attach having set audioMixer.
        audioMixer.removeListener(this);
        synchronized (lock) {
            releaseAudioTrack();
            releaseCodec();
        }

        RecordManager.removeRecord(sessionId);
    }

    /**
     * pcm数据后处理
     *
     * @param pcm pcm
     * @return pcm
     */
    protected byte[] processPcm(byte[] pcm) {
        return pcm;
    }
}
