package app.config;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

import app.audio.AudioTrackDecoder;
import app.channel.Channel2;
import app.channel.VideoChannel;
import app.media.buffer.Logger2;
import app.message.NalPacket;
import app.net.conn.AppThreads;

/**
 * The sink's video path: takes the packets the video channel queues, (re)configures a decoder on
 * each config packet (its parameter sets give the size) and renders to the surface, or only
 * decodes when there is none. The first rendered frame starts the audio sink's playback.
 */
public class VideoDecoder implements Channel2.ReadListener<NalPacket> {

    private static final String TAG = "ars";
    private static final long TIMEOUT_US = 10_000;

    /**
     * Whoever shows the decoded stream.
     */
    public interface DecoderListener {
    }

    private final VideoChannel channel;
    private final DecoderListener listener;
    private final Surface surface;
    private int width;
    private int height;
    private final int rotation;
    private final Object lock = new Object();
    private volatile MediaCodec codec;
    private Thread drainThread;
    private volatile boolean running;
    private AudioTrackDecoder renderSink;
    private long decodedFrames;

    public VideoDecoder(VideoChannel channel, DecoderListener listener, Surface surface, int width, int height, int rotation) {
        this.channel = channel;
        this.listener = listener;
        this.surface = surface;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public void setRenderSink(AudioTrackDecoder sink) {
        this.renderSink = sink;
    }

    public void start() {
        running = true;
        channel.setReadListener(this);
    }

    public void stop() {
        running = false;
        channel.setReadListener(null);
        synchronized (lock) {
            releaseCodec();
        }
        if (renderSink != null) {
            renderSink.setPlaying(false);
        }
    }

    @Override
    public void onRead(NalPacket packet) {
        try {
            synchronized (lock) {
                if (!running) {
                    return;
                }
                switch (packet.getFrameType()) {
                    case CONFIG:
                    case NEWCONFIG:
                        configure(packet);
                        break;
                    case END:
                        releaseCodec();
                        break;
                    case ROTATE:
                        break;
                    default:
                        queue(packet);
                        break;
                }
            }
        } catch (IOException | RuntimeException e) {
            Logger2.logErrorThrowable(TAG, "video decode failed", e);
        } finally {
            AppThreads.getLogger().release(packet.getData());
        }
    }

    private void configure(NalPacket packet) throws IOException {
        releaseCodec();
        String mime;
        NalPacket.ParsedFrame parsed;
        ByteBuffer config = packet.getData().duplicate();
        if (MirrorConfig.codec == MirrorConfig.VideoCodec.HEVC) {
            mime = MediaFormat.MIMETYPE_VIDEO_HEVC;
            parsed = NalPacket.parseFourNalUnits(config);
        } else {
            mime = MediaFormat.MIMETYPE_VIDEO_AVC;
            parsed = NalPacket.parseThreeNalUnits(config);
        }
        width = parsed.width;
        height = parsed.height;
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        format.setByteBuffer("csd-0", parsed.header);
        if (parsed.body != null) {
            format.setByteBuffer("csd-1", parsed.body);
        }
        format.setInteger(MediaFormat.KEY_ROTATION, rotation);
        Logger2.logInfo(TAG, "video decoder " + mime + " " + width + "x" + height);
        codec = MediaCodec.createDecoderByType(mime);
        codec.configure(format, surface, null, 0);
        codec.start();
        MediaCodec started = codec;
        drainThread = new Thread(() -> drain(started), "VideoDecoder");
        drainThread.start();
    }

    private void queue(NalPacket packet) {
        if (codec == null) {
            return;
        }
        int index = codec.dequeueInputBuffer(TIMEOUT_US * 10);
        if (index < 0) {
            Logger2.logWarn(TAG, "decoder busy, frame dropped: " + packet.getFlags());
            return;
        }
        ByteBuffer input = codec.getInputBuffer(index);
        input.clear();
        int size = packet.getData().remaining();
        input.put(packet.getData().duplicate());
        int flags = packet.getFrameType() == NalPacket.NalFrameType.KEY_FRAME ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
        codec.queueInputBuffer(index, 0, size, packet.getTimestamp(), flags);
    }

    private void drain(MediaCodec decoder) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            while (running && decoder == codec) {
                int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index < 0) {
                    if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        Logger2.logInfo(TAG, "decoder output " + decoder.getOutputFormat());
                    }
                    continue;
                }
                decoder.releaseOutputBuffer(index, surface != null);
                if (decodedFrames++ == 0 && renderSink != null) {
                    renderSink.setPlaying(true);
                }
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        } catch (IllegalStateException e) {
            // released underneath: the stream was reconfigured or stopped
        }
    }

    private void releaseCodec() {
        if (codec == null) {
            return;
        }
        MediaCodec old = codec;
        codec = null;
        Thread thread = drainThread;
        drainThread = null;
        if (thread != null) {
            try {
                thread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        old.stop();
        old.release();
    }
}
