package com.ixlalor.optvassistant.presenter.upnp;

import com.ixlalor.tv.util.TvLog;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Sends the UPnP library's java.util.logging records to the app's log, tagged with the logger's
 * name. SEVERE goes out as an error, WARNING as a warning, INFO as info and finer levels as debug.
 */
public class UpnpLogHandler extends Handler {

    public UpnpLogHandler() {
        setFormatter(new SimpleFormatter());
    }

    @Override
    public void publish(LogRecord record) {
        if (!isLoggable(record)) {
            return;
        }
        String tag = record.getLoggerName() == null ? "upnp" : record.getLoggerName();
        String message = getFormatter().formatMessage(record);
        int level = record.getLevel().intValue();
        if (level >= Level.SEVERE.intValue()) {
            TvLog.logErrorWithThrowable(tag, message, record.getThrown());
        } else if (level >= Level.WARNING.intValue()) {
            TvLog.logWarn(tag, message);
        } else if (level >= Level.INFO.intValue()) {
            TvLog.logInfo(tag, message);
        } else {
            TvLog.logDebug(tag, message);
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
