/*
 * Converts display units, and formats byte counts and millisecond durations as short readable
 * strings.
 */
package com.ixlalor.optvassistant.utils;

import android.content.Context;
import android.util.TypedValue;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public class UnitUtils {

  public static float dpToPx(Context context, float dp) {
    // applyDimension multiplies by the display density. At density 2.0, 10 dp gives 20 px.
    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    return px;
  }

  public static String formatFileSize(long size) {
    DecimalFormat df = new DecimalFormat("0.0");
    double sizeGb = 1024f * 1024f * 1024f;
    double sizeMb = 1024f * 1024f;
    double sizeKb = 1024f;
    double size_ = size / sizeGb;
    // A unit is used only when the value is strictly above one of it. So 1024 bytes prints "1024
    // B", exactly 1 MB prints "1024.0 KB", and 1536 bytes prints "1.5 KB".
    if (size_ > 1) {
      return df.format(size_) + " GB";
    }
    size_ = size / sizeMb;
    if (size_ > 1) {
      return df.format(size_) + " MB";
    }
    size_ = size / sizeKb;
    if (size_ > 1) {
      return df.format(size_) + " KB";
    }
    return size + " B";
  }

  public static String formatDurationCompact(long duration) {
    StringBuilder sb = new StringBuilder();
    long hours = TimeUnit.MILLISECONDS.toHours(duration);
    // Minutes are what remains after whole hours, and seconds are dropped. 5,400,000 ms gives
    // "1h30m", and 2,700,000 ms gives "45m" with no hour part.
    long minutes = TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(hours);
    if (hours != 0) {
      sb.append(hours).append("h");
    }
    sb.append(minutes).append("m");
    return sb.toString();
  }

  public static String formatDuration(long duration) {
    StringBuilder sb = new StringBuilder();
    long hours = TimeUnit.MILLISECONDS.toHours(duration);
    // This uses the same split as formatDurationCompact with spaced units, so 5,400,000 ms gives
    // "1 h 30 min".
    long minutes = TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(hours);
    if (hours != 0) {
      sb.append(hours).append(" h ");
    }
    sb.append(minutes).append(" min");
    return sb.toString();
  }
}
