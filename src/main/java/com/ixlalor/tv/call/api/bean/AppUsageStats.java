/*
 * Carries usage figures for one app: package name, label, icon address, last-used time and
 * accumulated usage. An instance is filled either by the five-argument constructor or by the
 * no-argument constructor followed by setters.
 */
package com.ixlalor.tv.call.api.bean;

public class AppUsageStats {

    private String packageName;//包名
    private String label;//应用名字
    private String iconUrl;//图标网络地址
    /**
     * Both times are kept as raw long values and the class does no unit conversion, so writers and
     * readers must agree on units.
     */
    private long   lastTimeUsed;//最后一次使用时间
    private long   usage;//使用时间

    public AppUsageStats() {}

    @Override
    public String toString() {
        return "AppUsageStats{" + "packageName='" + packageName + '\'' + ", label='" + label + '\'' + ", iconUrl='" + iconUrl + '\'' + ", lastTimeUsed=" + lastTimeUsed + ", usage=" + usage + '}';
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLabel() {
        return label;
    }

    public long getLastTimeUsed() {
        return lastTimeUsed;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getUsage() {
        return usage;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLastTimeUsed(long lastTimeUsed) {
        this.lastTimeUsed = lastTimeUsed;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setUsage(long usage) {
        this.usage = usage;
    }

    /**
     * Arguments go in the order packageName, label, iconUrl, lastTimeUsed, usage. The three
     * strings and the two longs can each be swapped among themselves without a compile error.
     */
    public AppUsageStats(String packageName, String label, String iconUrl, long lastTimeUsed, long usage) {
        this.packageName = packageName;
        this.label = label;
        this.iconUrl = iconUrl;
        this.lastTimeUsed = lastTimeUsed;
        this.usage = usage;
    }
}
