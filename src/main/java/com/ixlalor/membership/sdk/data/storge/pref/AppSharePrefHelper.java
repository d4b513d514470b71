/*
 * Persists notification retry state, device bind status and the access token as key-value
 * preferences through PrefUtils, every call using the application context from AgentConfig. Each
 * getter supplies a default when its key is absent: 0 for counters, statuses and the attempt time,
 * and an empty string for the token. The clean methods remove a key, so the next read returns that
 * default again.
 */
package com.ixlalor.membership.sdk.data.storge.pref;

import com.ixlalor.membership.sdk.AgentConfig;

public class AppSharePrefHelper implements SharePrefHelper {
    /**
     * The helper keeps no state besides this reference; every value lives in the preferences, so
     * all callers see the same data.
     */
    private static AppSharePrefHelper mInstance;
    private static final String PREF_NOTIFICATION_FAIL_COUNT = "notification_fail_count";
    private static final String PREF_LATEST_ATTEMPT_TIME = "notification_last_attempt_time";
    /**
     * The reload attempt counter is stored under this key even though its name differs from the
     * methods that use it; changing the string would orphan counts already saved.
     */
    private static final String PREF_WALLPAPER_DOWNLOAD_ATTEMPT = "notification_download_attempt";
    private static final String PREF_NOTIFICATION_STATUS = "notification_status";
    private static final String PREF_DEVICE_BIND_STATUS = "device_bind_status";

    private AppSharePrefHelper() {
    }

    /**
     * Returns the one shared helper, creating it on the first call.
     */
    public static AppSharePrefHelper getInstance() {
        if (null == mInstance) {
            mInstance = new AppSharePrefHelper();
        }
        return mInstance;
    }


    @Override
    public int getNotificationFailCount() {
        return PrefUtils.getInt(AgentConfig.getAppContext(),
                PREF_NOTIFICATION_FAIL_COUNT, 0);
    }

    @Override
    public void setNotificationFailCount(int count) {
        PrefUtils.applyInt(AgentConfig.getAppContext(),
                PREF_NOTIFICATION_FAIL_COUNT, count);
    }

    @Override
    public int getNotificationStatus() {
        return PrefUtils.getInt(AgentConfig.getAppContext(),
                PREF_NOTIFICATION_STATUS, 0);
    }

    @Override
    public void setNotificationStatus(int status) {
        PrefUtils.applyInt(AgentConfig.getAppContext(),
                PREF_NOTIFICATION_STATUS, status);
    }

    @Override
    public int getDeviceBindStatus() {
        return PrefUtils.getInt(AgentConfig.getAppContext(),
                PREF_DEVICE_BIND_STATUS, 0);
    }

    @Override
    public void setDeviceBindStatus(int status) {
        PrefUtils.applyInt(AgentConfig.getAppContext(),
                PREF_DEVICE_BIND_STATUS, status);
    }

    @Override
    public long getLatestAttemptTime() {
        return PrefUtils.getLong(AgentConfig.getAppContext(),
                PREF_LATEST_ATTEMPT_TIME, 0);
    }

    /**
     * Stores the value that getLatestAttemptTime reads back; after cleanLatestAttemptTime removes
     * it, reads return 0.
     */
    @Override
    public void setLatestAttemptTime(long count) {
        PrefUtils.applyLong(AgentConfig.getAppContext(),
                PREF_LATEST_ATTEMPT_TIME, count);
    }

    @Override
    public void cleanLatestAttemptTime() {
        PrefUtils.remove(AgentConfig.getAppContext(),
                PREF_LATEST_ATTEMPT_TIME);
    }

    @Override
    public int getReloadAttemptCount() {
        return PrefUtils.getInt(AgentConfig.getAppContext(),
                PREF_WALLPAPER_DOWNLOAD_ATTEMPT, 0);
    }

    @Override
    public void setReloadAttemptCount(int count) {
        PrefUtils.applyInt(AgentConfig.getAppContext(),
                PREF_WALLPAPER_DOWNLOAD_ATTEMPT, count);
    }

    @Override
    public void cleanReloadAttemptCount() {
        PrefUtils.remove(AgentConfig.getAppContext(),
                PREF_WALLPAPER_DOWNLOAD_ATTEMPT);
    }

    /**
     * The token key is an inline literal rather than a constant. OAuthenticator writes this value
     * after a refresh, and TokenInterceptor reads it for each form request.
     */
    @Override
    public String getAccessToken() {
        return PrefUtils.getString(AgentConfig.getAppContext(),
                "access_token", "");
    }

    @Override
    public void setAccessToken(String access_token) {
        PrefUtils.applyString(AgentConfig.getAppContext(),
                "access_token", access_token);
    }
}
