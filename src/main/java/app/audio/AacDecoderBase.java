/*
 * Wraps one Android MediaCodec for AAC and drives it in a fixed cycle. Subclasses build a format
 * with createFormat, start it with startCodec, push compressed packets through queueInput, and
 * pull decoded buffers with drainOutput, which hands each one to the subclass through
 * renderOutput. The codec comes from the subclass via createCodec. queueInput, drainOutput and
 * releaseCodec each check it for null, so after a failed start or a release, input and output do
 * nothing. The lock object is for subclasses to hold around these calls; this class never takes it
 * itself.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import androidx.annotation.NonNull;

import app.media.buffer.Logger2;
import app.netutil.stats.RecordManager;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * aac解码器基类
 */
abstract class AacDecoderBase {

    private static final String TAG = "AacDecoderBase";

    String sessionId;

    int inBufferSize, outBufferSize;
    /**
     * Length of one incoming packet in milliseconds, used to size the output buffer and to turn a
     * queue depth into time.
     */
    int packetDurationMs = 40;

    SampleRate sampleRate = SampleRate._22050HZ;
    int channelMask = AudioFormat.CHANNEL_OUT_STEREO;
    int outChannelMask = AudioFormat.CHANNEL_IN_STEREO;
    int encoding = AudioFormat.ENCODING_PCM_16BIT;
    int bitrate = 32000;
    int outputDurationMs = 40;

    final Object lock = new Object();
    boolean useAudioTrack = true;
    private MediaCodec codec;

    public AacDecoderBase() {
        // Bytes of 16-bit PCM for a duration are ms × rate × channels × 2 / 1000. With 40 ms,
        // 22050 Hz and two bits set in each stereo mask, both sizes are 40 × 22050 × 2 × 2 / 1000
        // = 3528 bytes.
        inBufferSize = outputDurationMs * sampleRate.getValue() * Integer.bitCount(outChannelMask) * 2 / 1000;
        outBufferSize = packetDurationMs * sampleRate.getValue() * Integer.bitCount(channelMask) * 2 / 1000;
        Logger2.logDebug(TAG, "mInBufferSize=" + inBufferSize + ", mOutBufferSize=" + outBufferSize);
    }

    /**
     * 处理解码器输出的数据
     * @param byteBuffer buffer
     * @param info info
     */
    abstract void renderOutput(ByteBuffer byteBuffer, MediaCodec.BufferInfo info);

    /**
     * 创建对应的编解码器
     *
     * @param decoderType 编解码器类型
     * @return MediaCodec
     */
    abstract MediaCodec createCodec(String decoderType) throws IOException;

    final private String mimeType = MediaFormat.MIMETYPE_AUDIO_AAC;

    void startCodec(@NonNull MediaFormat format, int flags) {
        try {
            codec = createCodec(mimeType);
            // Passing no surface and no crypto keeps decoded output in ByteBuffers for
            // renderOutput, and flags 0 configures a decoder rather than an encoder.
            codec.configure(format, null, null, flags);
            codec.start();
        } catch (Exception ex) {
            if (codec != null) {
                codec.release();
                codec = null;
            }
            ex.printStackTrace();
        }
    }

    void drainOutput() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        if (codec != null) {
            // The first dequeue waits with no timeout until a buffer is ready. The loop then polls
            // with timeout 0 and stops at the first negative index, which also covers
            // format-change and try-again codes.
            int outIndex = codec.dequeueOutputBuffer(info, -1);
            while (outIndex >= 0) {
                RecordManager.markOutput(sessionId);
                ByteBuffer outputBuffer = codec.getOutputBuffer(outIndex);
                renderOutput(outputBuffer, info);
                // The buffer goes back to the codec only after renderOutput has copied it out.
                // Passing false means it is not sent to a surface.
                codec.releaseOutputBuffer(outIndex, false);
                outIndex = codec.dequeueOutputBuffer(info, 0);
            }
        }
    }

    MediaFormat createFormat(int channelMask, int bufferSize) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mimeType);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate.getValue());
        // The channel count is the number of set bits in the mask, which is 2 for a stereo mask.
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, Integer.bitCount(channelMask));
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        return format;
    }

    void queueInput(ByteBuffer inputBuffer) {
        if (codec != null) {
            // Waits indefinitely for a free input slot, so the caller blocks while the codec is
            // full.
            int inIndex = codec.dequeueInputBuffer(-1);
            if (inIndex >= 0) {
                RecordManager.markInput(sessionId);
                // The length is read before put, because put advances the source to its limit.
                int length = inputBuffer.remaining();
                ByteBuffer buffer = codec.getInputBuffer(inIndex);
                buffer.clear();
                buffer.put(inputBuffer);
                codec.queueInputBuffer(inIndex, 0, length, 0, 0);
            } else {
                Logger2.logDebug(TAG, "drop buffer");
            }
        }
    }

    void releaseCodec() {
        if (codec != null) {
            // Stop comes before release, and the field is cleared so that a second call does
            // nothing.
            codec.stop();
            codec.release();
            codec = null;
        }
    }
}
