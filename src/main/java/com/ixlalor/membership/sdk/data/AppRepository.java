/*
 * Exposes device-binding, access-token and notification and reload retry state to the SDK by
 * forwarding each getter and setter to the AppSharePrefHelper singleton, logging some reads and
 * writes on the way. The one network method fetches the notification copy through NetUtils and
 * returns null on an I/O failure. The class also declares the callback types through which bind
 * and unbind results arrive, either as a raw response body or as an error code and message.
 */
package com.ixlalor.membership.sdk.data;

import com.ixlalor.membership.sdk.data.response.NotificationContentResult;
import com.ixlalor.membership.sdk.data.storge.pref.AppSharePrefHelper;
import com.ixlalor.membership.sdk.data.storge.pref.SharePrefHelper;
import com.ixlalor.membership.sdk.http.NetUtils;
import com.ixlalor.membership.sdk.utils.Logger2;

import java.io.IOException;

import okhttp3.ResponseBody;

public class AppRepository implements SharePrefHelper {
    private static final String TAG = "AppRepository";
    /**
     * Lazily created by getInstance and reused afterwards; the repository keeps no state of its
     * own, since every value lives in AppSharePrefHelper.
     */
    static AppRepository mInstance;

    AppRepository() {
        super();
    }

    public static AppRepository getInstance() {
        if (mInstance == null) {
            mInstance = new AppRepository();
        }
        return mInstance;
    }

    @Override
    public void cleanLatestAttemptTime() {
        AppSharePrefHelper.getInstance().cleanLatestAttemptTime();
    }

    @Override
    public void cleanReloadAttemptCount() {
        AppSharePrefHelper.getInstance().cleanReloadAttemptCount();
    }

    @Override
    public String getAccessToken() {
        return AppSharePrefHelper.getInstance().getAccessToken();
    }

    @Override
    public int getDeviceBindStatus() {
        return AppSharePrefHelper.getInstance().getDeviceBindStatus();
    }

    @Override
    public long getLatestAttemptTime() {
        Logger2.logDebugWithTag(TAG, "getLatestAttemptTime: " + AppSharePrefHelper.getInstance().getLatestAttemptTime());
        return AppSharePrefHelper.getInstance().getLatestAttemptTime();
    }

    /**
     * Executes the request object from NetUtils and casts its body. An IOException is printed and
     * turned into null, so callers must treat null as a failed fetch; a null body also comes back
     * as null.
     */
    public NotificationContentResult getNotificationContent() {
        try {
            return (NotificationContentResult) NetUtils.INSTANCE.getNotificationContent().execute().body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getNotificationFailCount() {
        return AppSharePrefHelper.getInstance().getNotificationFailCount();
    }

    @Override
    public int getNotificationStatus() {
        int status = AppSharePrefHelper.getInstance().getNotificationStatus();
        Logger2.logDebug("getNotificationStatus " + status, new Object[0]);
        return status;
    }

    @Override
    public int getReloadAttemptCount() {
        Logger2.logDebugWithTag(TAG, "getReloadAttemptCount: " + AppSharePrefHelper.getInstance().getReloadAttemptCount());
        return AppSharePrefHelper.getInstance().getReloadAttemptCount();
    }

    @Override
    public void setAccessToken(String token) {
        AppSharePrefHelper.getInstance().setAccessToken(token);
    }

    @Override
    public void setDeviceBindStatus(int status) {
        AppSharePrefHelper.getInstance().setDeviceBindStatus(status);
    }

    @Override
    public void setLatestAttemptTime(long time) {
        Logger2.logDebugWithTag(TAG, "setLatestAttemptTime: " + time);
        AppSharePrefHelper.getInstance().setLatestAttemptTime(time);
    }

    @Override
    public void setNotificationFailCount(int count) {
        AppSharePrefHelper.getInstance().setNotificationFailCount(count);
    }

    @Override
    public void setNotificationStatus(int status) {
        Logger2.logDebug("setNotificationStatus " + status, new Object[0]);
        AppSharePrefHelper.getInstance().setNotificationStatus(status);
    }

    @Override
    public void setReloadAttemptCount(int count) {
        Logger2.logDebugWithTag(TAG, "setReloadAttemptCount: " + count);
        AppSharePrefHelper.getInstance().setReloadAttemptCount(count);
    }

    /**
     * Result channel for an unbind request: networkError carries a code and message, and
     * unbindService carries the raw response body.
     */
    public interface UnBindResultCallback {
        void networkError(String code, String msg);

        void unbindService(ResponseBody body);
    }

    /**
     * Same split as UnBindResultCallback, for bind requests.
     */
    public interface BindDeviceCallback {
        void bindService(ResponseBody body);

        void networkError(String code, String msg);
    }
}
