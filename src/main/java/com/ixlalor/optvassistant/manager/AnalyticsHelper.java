/*
 * Static helpers for Firebase Analytics, gated on two preference checks, plus a store for
 * once-only markers. hasReported and markReported keep a boolean per event name in the private
 * firebase_analytics preferences, so callers can send an event only once until the app data is
 * cleared. reportEvent and reportUserProperty send only when isStatementEnabled is false and
 * isQuaternaryFlagEnabled is true; otherwise they only log.
 */
package com.ixlalor.optvassistant.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixlalor.optvassistant.utils.PreferenceUtils;
import com.ixlalor.tv.util.TvLog;

public class AnalyticsHelper {

    public static boolean hasReported(Context context,String event){
        SharedPreferences preferences = context.getSharedPreferences("firebase_analytics",
                Context.MODE_PRIVATE);
        // An event that was never marked reads as false.
        boolean has_reported = preferences.getBoolean(event,false);
        return has_reported;
    }

    public static void markReported(Context context,String event){
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a hasReported call made right afterwards already returns true.
        context.getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE)
                .edit().putBoolean(event,true).apply();
    }
    public static void reportEvent(Context context, String event, Bundle params) {
        // Both checks are read from preferences on every call, so a change to either setting takes
        // effect on the next report.
        if (!PreferenceUtils.isStatementEnabled(context)
                && PreferenceUtils.isQuaternaryFlagEnabled(context)) {
            FirebaseAnalytics firebaseAnalytics =
                    FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(event, params);
            TvLog.logIfDebug("AnalyticsSPHelper", "real event report: " + event);
        } else {
            TvLog.logIfDebug("AnalyticsSPHelper", "user agreement not agree or user exp plan off");
        }

    }
    public static void reportUserProperty(Context context,String key,String value){
        // Uses the same gate as reportEvent; the logging here goes through logDebug rather than
        // logIfDebug.
        if(!PreferenceUtils.isStatementEnabled(context)
                && PreferenceUtils.isQuaternaryFlagEnabled(context)) {
            FirebaseAnalytics firebaseAnalytics =
                    FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.setUserProperty(key, value);
            TvLog.logDebug("AnalyticsSPHelper", "real event report setUserProperty: " + key);
        }else {
            TvLog.logDebug("AnalyticsSPHelper", "user agreement not agree or user exp plan off");
        }
    }
}
