/*
 * Holds binding state for a device: an int bind status, a separate int user bind status, and the
 * button text, URL and summary text to show. Fields start at 0 or null and change only through the
 * setters. No status values are defined here, so callers decide what each int means.
 */
package com.ixlalor.optvassistant.bean;

/**
 * 绑定信息 Bean
 */
public class OPDeviceBindInfo {

    private int bindStatus;
    private String bindBtnText;
    private int userBindStatus;
    private String bindUrl;
    private String summaryText;

    public String getBindBtnText() {
        return bindBtnText;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public String getBindUrl() {
        return bindUrl;
    }

    public String getSummaryText() {
        return summaryText;
    }

    public int getUserBindStatus() {
        return userBindStatus;
    }

    public void setBindBtnText(String bindBtnText) {
        this.bindBtnText = bindBtnText;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    public void setBindUrl(String bindUrl) {
        this.bindUrl = bindUrl;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public void setUserBindStatus(int userBindStatus) {
        this.userBindStatus = userBindStatus;
    }
}
