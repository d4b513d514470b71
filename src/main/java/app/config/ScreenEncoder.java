package app.config;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

import app.channel.VideoChannel;
import app.media.buffer.Logger2;
import app.message.ChannelType;
import app.message.MediaPacket;
import app.message.NalPacket;
import app.message.StreamOptions;
import app.net.conn.AppThreads;
import app.net.conn.CaptureThread;
import app.net.conn.MirrorListeners;
import app.net.conn.MirrorManager;

/**
 * The phone's screen stream: the media projection mirrors the screen into a virtual display whose
 * surface feeds a hardware encoder (HEVC or AVC, MirrorConfig.codec) at the size, density and
 * bitrate of the sink's options; every encoded buffer goes to the session's video channel, in order,
 * as config, key or plain frame.
 */
public class ScreenEncoder {

    private static final String TAG = "ars";
    private static final long TIMEOUT_US = 100_000;
    private static final int I_FRAME_INTERVAL_S = 10;
    // a still screen is re-sent every 100 ms so the sink never waits long for a frame
    private static final long REPEAT_FRAME_US = 100_000;

    private final MirrorSession session;
    private final CaptureThread worker = new CaptureThread();
    private MediaCodec encoder;
    private Surface inputSurface;
    private VirtualDisplay display;
    private int sequence;

    public ScreenEncoder(MirrorSession session) {
        this.session = session;
    }

    public void startCapture() {
        worker.start(this::capture, "ScreenEncoder");
    }

    public void releaseCapture() {
        worker.stop();
    }

    /**
     * Asks the encoder for a key frame now, as the sink does when it has lost its place.
     */
    public void requestKeyFrame() {
        MediaCodec codec = encoder;
        if (codec != null) {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            try {
                codec.setParameters(params);
            } catch (IllegalStateException e) {
                Logger2.logWarn(TAG, "key frame request after the encoder stopped");
            }
        }
    }

    private void capture() {
        StreamOptions options = session.getScreenInfo();
        VideoChannel channel = (VideoChannel) session.getRedirects().getChannel(ChannelType.MirrorVideo);
        String mime = MirrorConfig.codec == MirrorConfig.VideoCodec.HEVC
                ? MediaFormat.MIMETYPE_VIDEO_HEVC : MediaFormat.MIMETYPE_VIDEO_AVC;
        MediaFormat format = MediaFormat.createVideoFormat(mime, options.getWidth(), options.getHeight());
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, options.getBitrate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, MirrorConfig.maxFps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL_S);
        format.setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, REPEAT_FRAME_US);
        try {
            encoder = MediaCodec.createEncoderByType(mime);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Logger2.logErrorThrowable(TAG, "no encoder for " + mime + " " + options.getWidth() + "x" + options.getHeight(), e);
            releaseEncoder();
            session.notifyState(MirrorListeners.ConnectResult.CONNECT_ERROR_NOT_SUPPORT_CODEC);
            return;
        }
        try {
            inputSurface = encoder.createInputSurface();
            encoder.start();
            MediaProjection projection = MirrorManager.getMediaProjection();
            display = projection.createVirtualDisplay("ars-mirror", options.getWidth(), options.getHeight(),
                    options.getDensityDpi(), DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, inputSurface, null, null);
            reportRefreshRate();
            drain(channel);
        } catch (IOException | RuntimeException e) {
            Logger2.logErrorThrowable(TAG, "screen stream stopped", e);
        } finally {
            releaseEncoder();
        }
    }

    private void reportRefreshRate() {
        DisplayManager dm = MirrorManager.displayManager;
        Display screen = dm != null ? dm.getDisplay(Display.DEFAULT_DISPLAY) : null;
        if (screen != null && screen.getRefreshRate() > MirrorConfig.maxFps + 1) {
            session.notifyState(MirrorListeners.ConnectResult.DISPALY_HIGH_REFRESH_RATE);
        }
    }

    private void drain(VideoChannel channel) throws IOException {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (worker.isRunning()) {
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index < 0) {
                continue;
            }
            ByteBuffer out = encoder.getOutputBuffer(index);
            NalPacket.NalFrameType type;
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                type = NalPacket.NalFrameType.CONFIG;
            } else if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                type = NalPacket.NalFrameType.KEY_FRAME;
            } else if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                type = NalPacket.NalFrameType.END;
            } else {
                type = NalPacket.NalFrameType.FRAME;
            }
            ByteBuffer data = AppThreads.getLogger().obtain(info.size);
            out.position(info.offset);
            out.limit(info.offset + info.size);
            data.put(out);
            data.flip();
            encoder.releaseOutputBuffer(index, false);
            try {
                channel.writeSync(new NalPacket(MediaPacket.MediaType2.VIDEO, type, info.presentationTimeUs, sequence++, data));
            } finally {
                AppThreads.getLogger().release(data);
            }
            if (type == NalPacket.NalFrameType.END) {
                break;
            }
        }
    }

    private void releaseEncoder() {
        if (display != null) {
            display.release();
            display = null;
        }
        if (encoder != null) {
            try {
                encoder.stop();
            } catch (IllegalStateException e) {
                // never started
            }
            encoder.release();
            encoder = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }
}
