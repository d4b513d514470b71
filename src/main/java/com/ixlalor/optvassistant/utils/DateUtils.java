/*
 * Converts between epoch milliseconds, "yyyy-MM-dd" strings and other date texts with
 * SimpleDateFormat. The parsing helpers return null or -1 instead of throwing on unparseable
 * input. Only formatDate uses the shared static formatter; the others build their own per call.
 */
package com.ixlalor.optvassistant.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

  public static String formatDate(long time, String pattern) {
    // applyPattern changes the shared formatter, so this pattern stays in place for the next
    // caller until it is replaced again.
    dateFormat.applyPattern(pattern);
    return dateFormat.format(new Date(time));
  }

  public static String formatDateDefault(long time) {
    return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
  }

  public static String toYearMonth(String date) {
    try {
      SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
      Date d = sdf1.parse(date);
      SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM");
      return sdf2.format(d);
    } catch (ParseException e) {
      return null;
    }
  }

  public static String currentDateTimeWithOffset() {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Calendar cal = Calendar.getInstance();
    // Subtracting the zone and daylight offsets moves local time back to UTC. Formatting that
    // instant in the local zone then prints the UTC wall-clock time.
    cal.add(Calendar.MILLISECOND, -(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)));

    return sdf.format(cal.getTime());
  }

  public static int getWeekOfYear(String date){
      try {
          Calendar c = Calendar.getInstance();
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
          Date d = sdf.parse(date);
          // Only the first weekday is set here. The minimum number of days in week one stays at
          // the locale default, so week numbers near the new year depend on it.
          c.setFirstDayOfWeek(Calendar.SUNDAY);//一周从周日开始计算
          c.setTime(d);
          //表示为一年的第多少周，int型表示返回值
          int week = c.get(Calendar.WEEK_OF_YEAR);
          return week;
      } catch (ParseException e) {
          return -1;
      }
  }

  public static String formatDayMonth(String dateString){
      // Month names come out in full in the default locale, so the result changes with the device
      // language.
      SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM",Locale.getDefault());
      SimpleDateFormat defaultFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
      try {
          Date date = defaultFormat.parse(dateString);
          return sdf.format(date);
      } catch (Exception e){
          return null;
      }
  }

}
