/*
 * Holds facts about one installed app: an icon address, a system-app flag, a package name, an APK
 * path, a label and a count. The fields are plain and are read and written only through getters
 * and setters, with no validation or derived values.
 */
package com.ixlalor.tv.call.api.bean;

public class AppInfo {
    private String                            iconUrl;//图标地址
    private boolean                           isSysApp;//是否为系统应用
    private String                            packageName;
    private String                            apkPath;
    private String                            lable;
    /**
     * Stays 0 until setTimes is called, because nothing in this class increments it.
     */
    private int                               times;

    public String getApkPath() {
        return apkPath;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLable() {
        return lable;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getTimes() {
        return times;
    }

    /**
     * The getter is named isIsSysApp because the field itself starts with is. Bean tools that
     * derive property names from accessors therefore see a property called isSysApp, not sysApp.
     */
    public boolean isIsSysApp() {
        return isSysApp;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setIsSysApp(boolean isSysApp) {
        this.isSysApp = isSysApp;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    @Override
    public String toString() {
        return "AppInfo{" + "lable='" + lable + '\'' + ", packageName='" + packageName + '\'' + ", apkPath='" + apkPath + '\'' + ", isSysApp=" + isSysApp + ", iconUrl='" + iconUrl + '\'' + ", times=" + times + '}';
    }
}
