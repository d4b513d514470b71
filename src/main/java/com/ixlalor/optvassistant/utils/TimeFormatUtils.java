/*
 * Formats timestamps for display. Times on the two previous days get a day label before the time,
 * times today get the time alone, and older times get a full date and time. A separate method
 * formats durations as minutes and seconds.
 */
package com.ixlalor.optvassistant.utils;

import android.content.Context;

import com.ixlalor.optvassistant.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeFormatUtils {
  private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

  public static String formatRelativeTime(Context context, long time) {
    long today = System.currentTimeMillis();
    Date now = new Date(today);
    // Subtracting the elapsed hours, minutes and seconds gives the start of today but keeps the
    // current millisecond part. At 14:30:15.250 the boundary becomes 00:00:00.250.
    today = today - (now.getHours()*60*60+now.getMinutes()*60+now.getSeconds())*1000;
    SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
    String hour = hourFormat.format(new Date(time));
    // Each later branch tests the next older 24-hour window below this boundary.
    if (time >= today) {
      //Today
      return hour;
    } else if (time >= today - 24*60*60*1000) {
      //Yesterday
      String yesterday = context.getString(R.string.label_yesterday);
      return yesterday + " " + hour;
    } else if (time >= today - 48*60*60*1000) {
      //Day before yesterday
      String yesterday = context.getString(R.string.pod_tomorrow);
      return yesterday + " " + hour;
    } else {
      //format "yyyy-MM-dd HH:mm"
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      return sdf.format(new Date(time));
    }
  }

  public static String formatMinutesSeconds(long millis) {
    // Minutes do not wrap at an hour. For example, 3,725,000 ms is 62 minutes and 5 seconds and
    // prints as "62:05".
    return String.format(Locale.getDefault(), "%02d:%02d",
        TimeUnit.MILLISECONDS.toMinutes(millis),
        TimeUnit.MILLISECONDS.toSeconds(millis) -
            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
    );
  }
}
