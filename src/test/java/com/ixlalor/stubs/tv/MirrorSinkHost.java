package com.ixlalor.stubs.tv;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * Not a test: the Robolectric runtime that stubs' MirrorSink (the stand-in TV for mirroring) runs in,
 * started by MirrorSink.main. Its decoder is a pass-through codec that reports every frame.
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorSinkHost {

    @Test
    public void run() throws Exception {
        ShadowMediaCodec.CodecConfig decoder = new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> {
            MirrorSink.onFrameDecoded(in.remaining());
            out.put(in);
        });
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_HEVC, decoder);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, decoder);
        MirrorSink.run(RuntimeEnvironment.getApplication());
    }
}
