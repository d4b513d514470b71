/*
 * Builds bitmaps for display: one composes a second image into an inset rectangle over a copy of a
 * base image, and the other two pull an embedded cover picture from an audio file or a frame from
 * a video file through MediaMetadataRetriever. The two extraction methods return null rather than
 * throwing when the source cannot be read, and each releases its retriever in a finally block.
 */
package com.ixlalor.optvassistant.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import com.ixlalor.tv.util.TvLog;

import java.io.IOException;

public class BitmapUtils {
  /**
   * 图片合成
   */
  public static Bitmap overlayBitmap(Bitmap bitmap1, Bitmap bitmap2, float left, float top, float right, float bottom) {
    Paint paint = new Paint();
    Bitmap bitmap = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawBitmap(bitmap1, 0, 0, paint);
    Rect rect = new Rect();
    // The last two arguments are insets from the right and bottom edges, not coordinates, and the
    // floats are truncated to ints. For a 200x100 base with insets 10, 10, 10, 20 the rectangle is
    // (10,10)-(190,80), and bitmap2 is stretched to fill it.
    rect.set((int)left,(int)top,(int) (bitmap1.getWidth()-right),(int) (bitmap1.getHeight()-bottom));
    canvas.drawBitmap(bitmap2, null, rect, paint);
    return bitmap;
  }

  public static Bitmap getAudioThumbnail(String path) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(path);
      byte[] cover = retriever.getEmbeddedPicture();

      if (cover != null) {
        // A missing cover returns null below. A cover that fails to decode makes the scaling call
        // throw, and the catch also turns that into null.
        Bitmap bitmap = BitmapFactory.decodeByteArray(cover, 0, cover.length);
        return Bitmap.createScaledBitmap(bitmap, 108, 108, true);
      }
    } catch (Exception e) {
      e.printStackTrace();
      TvLog.logError("BitmapUtils", "getAudioThumbnail error: " + e);
    } finally {
      try {
        retriever.release();
      } catch (RuntimeException | IOException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  public static Bitmap getVideoFrame(String videoPath) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    Bitmap bitmap = null;
    try {
      retriever.setDataSource(videoPath);
      bitmap = retriever.getFrameAtTime();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (RuntimeException e1) {
      e1.printStackTrace();
    } finally {
      try {
        retriever.release();
      } catch (RuntimeException | IOException e) {
        e.printStackTrace();
      }
    }
    return bitmap;
  }
}
