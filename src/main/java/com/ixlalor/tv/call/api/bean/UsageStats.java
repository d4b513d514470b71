/*
 * Sits at the top of a usage report, recording the usage kind, an interval type, an amount, start
 * and end dates, a total and a list of DateUsageStats, each holding per-app AppUsageStats. The
 * class only stores these values: totals, dates and list contents are neither derived nor checked
 * against each other. The USAGE_STATS_ and USAGE_INTERVAL_ constants hold int and string values
 * matching the types of usageStatsType and usageStatsIntervalType.
 */
package com.ixlalor.tv.call.api.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class UsageStats {

    public static final int    USAGE_STATS_SCREEN                 = 0;//用屏
    public static final int    USAGE_STATS_NETWORK                = 1;//用网络
    /**
     * Interval types are strings, so compare them with equals, because a value read at run time is
     * generally not the same object as these literals.
     */
    public static final String USAGE_INTERVAL_WEEK                = "interval_week";//周维度
    public static final String USAGE_INTERVAL_MONTH               = "interval_month";//月维度
    private             int    usageStatsType;
    private             String usageStatsIntervalType;
    private             int    amount;
    private             String endDate;
    private             String startDate;
    /**
     * Set directly and never summed from dateUsageStatsList.
     */
    private             long   totalUsage;
    private List<DateUsageStats> dateUsageStatsList;

    public UsageStats() {}

    public int getAmount() {
        return amount;
    }

    public List<DateUsageStats> getDateUsageStatsList() {
        return dateUsageStatsList;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public long getTotalUsage() {
        return totalUsage;
    }

    public String getUsageStatsIntervalType() {
        return usageStatsIntervalType;
    }

    public int getUsageStatsType() {
        return usageStatsType;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDateUsageStatsList(List<DateUsageStats> dateUsageStatsList) {
        this.dateUsageStatsList = dateUsageStatsList;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setTotalUsage(long totalUsage) {
        this.totalUsage = totalUsage;
    }

    public void setUsageStatsIntervalType(String usageStatsIntervalType) {
        this.usageStatsIntervalType = usageStatsIntervalType;
    }

    public void setUsageStatsType(int usageStatsType) {
        this.usageStatsType = usageStatsType;
    }

    @Override
    public String toString() {
        return "UsageStats{" + "usageStatsType=" + usageStatsType + ", usageStatsIntervalType='" + usageStatsIntervalType + '\'' + ", amount=" + amount + ", endDate='" + endDate + '\'' + ", startDate='" + startDate + '\'' + ", totalUsage=" + totalUsage + ", dateUsageStatsList=" + dateUsageStatsList + '}';
    }

    /**
     * Both annotations are empty and have SOURCE retention, so the compiler discards them. They
     * add no check on anything they mark and are absent at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UsageStatsType {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface UsageStatsIntervalType {}

    /**
     * endDate comes before startDate in the parameter list, and both are Strings, so swapping them
     * compiles silently.
     */
    public UsageStats(int usageStatsType, String usageStatsIntervalType, int amount, String endDate, String startDate, long totalUsage, List<DateUsageStats> dateUsageStatsList) {
        this.usageStatsType = usageStatsType;
        this.usageStatsIntervalType = usageStatsIntervalType;
        this.amount = amount;
        this.endDate = endDate;
        this.startDate = startDate;
        this.totalUsage = totalUsage;
        this.dateUsageStatsList = dateUsageStatsList;
    }

    /**
     * Returns the literal 0, which equals USAGE_STATS_SCREEN. It does not read the constant, so
     * changing only the constant leaves this method returning 0.
     */
    public static int getUsageStatsScreen() {
        return 0;
    }
}
