package com.ixlalor.optvassistant.utils.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screen GIF: frames written by the encoder read back with their size and palette colours. */
@RunWith(RobolectricTestRunner.class)
public class AnimatedGifEncoderTest {

    @Test
    public void framesDecodeWithTheirColours() throws Exception {
        // Large enough, with varied pixels, for the LZW table to fill and be cleared.
        int w = 160, h = 120;
        int[] first = new int[w * h];
        int[] second = new int[w * h];
        for (int i = 0; i < first.length; i++) {
            first[i] = 0xff000000 | (int) (i * 2654435761L % 0xffffff);
            second[i] = 0xff0000ff;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        assertTrue(encoder.start(out));
        encoder.setDelay(100);
        assertTrue(encoder.addFrame(Bitmap.createBitmap(first, w, h, Bitmap.Config.ARGB_8888)));
        assertTrue(encoder.addFrame(Bitmap.createBitmap(second, w, h, Bitmap.Config.ARGB_8888)));
        assertTrue(encoder.finish());

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray()))) {
            reader.setInput(in);
            assertEquals(2, reader.getNumImages(true));
            BufferedImage frame0 = reader.read(0);
            assertEquals(w, frame0.getWidth());
            assertEquals(h, frame0.getHeight());
            for (int i = 0; i < first.length; i += 97) {
                int got = frame0.getRGB(i % w, i / w);
                for (int shift = 0; shift <= 16; shift += 8) {
                    // Each primary is rounded to the nearest of at least 6 levels: 26 apart at most.
                    int diff = Math.abs(((got >> shift) & 0xff) - ((first[i] >> shift) & 0xff));
                    assertTrue("pixel " + i + " off by " + diff, diff <= 26);
                }
            }
            assertEquals(0xff0000ff, reader.read(1).getRGB(w - 1, h - 1));
        }
    }
}
