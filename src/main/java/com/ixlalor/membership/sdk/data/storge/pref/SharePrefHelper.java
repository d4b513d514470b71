/*
 * Contract for persisted notification, bind and token state: counts and statuses are ints, the
 * attempt time is a long, and the clean methods drop a stored value.
 */
package com.ixlalor.membership.sdk.data.storge.pref;

public interface SharePrefHelper {
    int getNotificationFailCount();

    void setNotificationFailCount(int count);

    int getNotificationStatus();

    void setNotificationStatus(int status);

    int getDeviceBindStatus();

    void setDeviceBindStatus(int status);

    long getLatestAttemptTime();

    void setLatestAttemptTime(long count);

    void cleanLatestAttemptTime();

    int getReloadAttemptCount();

    void setReloadAttemptCount(int count);

    void cleanReloadAttemptCount();

    String getAccessToken();

    void setAccessToken(String val);
}
