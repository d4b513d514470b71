package com.ixlalor.optvassistant.utils;

import com.ixlalor.tv.util.TvLog;

import java.util.Calendar;

/**
 * Formats chart axis values as day-of-month labels for the current month. Only day 1, the month's
 * last day, and multiples of 5 below it get a label. Other values give an empty string.
 */
public class UsageUtils {

  public static String hourUnit = "h";
  public static String minuteUnit = "min";
  private static String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
      "Sep", "Oct", "Nov", "Dec"};

  // 根据数值得到当前月份的日期标签
  public static String formatDayLabel(float value) {
    TvLog.logIfDebug("UsageUtils", "value : " + value);
    // 将value取整
    int day = (int) value;

    // 初始化日历类，获取得到当前月份
    Calendar calendar = Calendar.getInstance();
    // Calendar.MONTH is zero-based, so 1 is added to get 1 to 12.
    int month = calendar.get(Calendar.MONTH) + 1;
    TvLog.logIfDebug("UsageUtils", "month: " + month);
    String monthName = monthNames[month - 1];
    // 31天月份
    if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10
        || month == 12) {
      // In 31-day months, 30 is not labelled. For example, 30.4 truncates to 30 and returns "",
      // while 31 returns "31".
      if (day == 31) {
        return "31";
      } else if (day == 1) {
        return "1";
      } else if (day < 30 && day % 5 == 0) {
        return day + "";
      }
    }
    // 30天月份
    if (month == 4 || month == 6 || month == 9 || month == 11) {
      if (day == 30) {
        return "30";
      } else if (day == 1) {
        return "1";
      } else if (day < 31 && day % 5 == 0) {
        return day + "";
      }
    }
    // 2月份
    if (month == 2) {
      // The calendar is reset to the 1st of the current February so that getActualMaximum gives 28
      // or 29 for this year. Day 25 is labelled, and so is the last day.
      int currentYear = calendar.get(Calendar.YEAR);
      calendar.set(Calendar.YEAR, currentYear);
      calendar.set(Calendar.MONTH, month - 1);
      calendar.set(Calendar.DAY_OF_MONTH, 1);
      int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

      if (day == maxDay) {
        return maxDay + "";
      } else if (day == 1) {
        return "1";
      } else if (day < maxDay && day % 5 == 0) {
        return day + "";
      }
    }
    return "";
  }
}
