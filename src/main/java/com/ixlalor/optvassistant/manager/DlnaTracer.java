/*
 * Single shared timer that measures the uptime in milliseconds between startTrace and endTrace and
 * reports it, in whole seconds, as the local_duration analytics event. A startTime of zero means
 * no trace is running: endTrace does nothing then, and an upload resets startTime to zero, so each
 * start produces at most one report.
 */
package com.ixlalor.optvassistant.manager;

import android.os.Bundle;
import android.os.SystemClock;

import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.tv.util.TvLog;

public class DlnaTracer {

    public static final DlnaTracer INSTANCE = new DlnaTracer();
    private long startTime = 0;

    private void uploadTrace() {
        Bundle bundle = new Bundle();
        // The cast applies before the division, so the elapsed milliseconds are first narrowed to
        // int and then truncated to whole seconds; for example, 5400 ms gives 5.
        int time  = (int) (SystemClock.uptimeMillis() - startTime) / 1000;
        bundle.putInt("index", time);
        TvLog.logIfDebug("DLNATrace", "upload,time:" + time);
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(),
                "local_duration", bundle);
        startTime = 0;
    }

    public void startTrace() {
        TvLog.logIfDebug("DLNATrace", "start trace");
        // Calling startTrace again before endTrace restarts the measurement from the current time.
        startTime = SystemClock.uptimeMillis();
    }

    public void endTrace() {
        TvLog.logIfDebug("DLNATrace", "end trace");
        if (startTime != 0) {
            uploadTrace();
        }
    }
}
