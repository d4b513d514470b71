/*
 * Glide bitmap transformation that first center-crops to the target size, then draws the result
 * onto an ARGB_8888 bitmap as a rectangle with rounded corners of the given radius. Identity is
 * the fixed ID plus the radius: equals, hashCode and the disk cache key all depend on radius, so
 * copies rounded differently are cached apart.
 */
package com.ixlalor.optvassistant.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RoundedCornersTransformation extends com.bumptech.glide.load.resource.bitmap.CenterCrop {
    private static final String ID = "com.ixlalor.optvassistant.widget.RoundedCornersTransformation";
    /**
     * Encoded once with Glide's key charset, so every updateDiskCacheKey call writes the same
     * bytes.
     */
    private static final byte[] ID_BYTES = ID.getBytes(com.bumptech.glide.load.Key.CHARSET);

    private int radius = 0;

    public RoundedCornersTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Rounding runs on the center-cropped output, so the radius is measured in output pixels,
        // not source pixels.
        return roundBitmap(pool, super.transform(pool, toTransform, outWidth, outHeight));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation && ((RoundedCornersTransformation) o).radius == this.radius;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: apart from the fixed ID, both use only the radius.
        return ID.hashCode() * 31 + this.radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius follows the ID as four big-endian bytes; e.g. radius 8 appends 00 00 00 08.
        messageDigest.update(ByteBuffer.allocate(4).putInt(this.radius).array());
    }

    private Bitmap roundBitmap(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        // Reuses a pooled bitmap of the same size and config when the pool has one, and otherwise
        // allocates a new one.
        Bitmap circleBitmap = pool.get(bitmap.getWidth(), bitmap.getHeight(), config);
        if (circleBitmap == null) {
            circleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
        }
        Canvas canvas = new Canvas(circleBitmap);
        Paint paint = new Paint();
        // The shader maps the source bitmap onto the paint; the rectangle below matches the bitmap
        // exactly, so the CLAMP edge stretching never shows.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // Only the rounded rectangle is painted; the corner pixels keep the target's prior
        // content, which is transparent for a newly created bitmap.
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight()), (float) this.radius, (float) this.radius, paint);
        return circleBitmap;
    }
}
