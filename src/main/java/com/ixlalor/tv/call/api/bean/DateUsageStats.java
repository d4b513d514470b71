/*
 * Groups the per-app usage entries of one date with that date's month, week of year and a total.
 * It is itself an element of UsageStats' dateUsageStatsList, which gives a three-level tree of
 * UsageStats, DateUsageStats and AppUsageStats.
 */
package com.ixlalor.tv.call.api.bean;

import java.util.List;

public class DateUsageStats {

    private String                      date;//日期
    private String                      month;//月
    private int                         weekOfYear;//年中的周
    /**
     * Set independently of appUsageStatsList, since nothing here sums the entries, so whoever
     * fills the object must keep the total and the list in step.
     */
    private long                        totalUsage;//总用时间
    /**
     * Stored and returned by reference, so changes made to the list obtained from the getter show
     * up in this object. It stays null when the no-argument constructor is used.
     */
    private List<AppUsageStats>         appUsageStatsList;

    public DateUsageStats() {}

    public List<AppUsageStats> getAppUsageStatsList() {
        return appUsageStatsList;
    }

    public String getDate() {
        return date;
    }

    public String getMonth() {
        return month;
    }

    public long getTotalUsage() {
        return totalUsage;
    }

    public int getWeekOfYear() {
        return weekOfYear;
    }

    public void setAppUsageStatsList(List<AppUsageStats> appUsageStatsList) {
        this.appUsageStatsList = appUsageStatsList;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setTotalUsage(long totalUsage) {
        this.totalUsage = totalUsage;
    }

    public void setWeekOfYear(int weekOfYear) {
        this.weekOfYear = weekOfYear;
    }

    @Override
    public String toString() {
        // The output includes the list, whose toString calls each AppUsageStats.toString, so its
        // length grows with the number of apps.
        return "DateUsageStats{" + "date='" + date + '\'' + ", month='" + month + '\'' + ", weekOfYear=" + weekOfYear + ", totalUsage=" + totalUsage + ", appUsageStatsList=" + appUsageStatsList + '}';
    }

    public DateUsageStats(String date, String month, int weekOfYear, long totalUsage, List<AppUsageStats> appUsageStatsList) {
        this.date = date;
        this.month = month;
        this.weekOfYear = weekOfYear;
        this.totalUsage = totalUsage;
        this.appUsageStatsList = appUsageStatsList;
    }
}
