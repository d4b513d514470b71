package com.ixlalor.tv.call.api.transport;

/**
 * Progress of a background task: its start, stop and error, and each message it reports.
 */
public interface StatusListener {
    void onStart();

    void onStop();

    void onError();

    void onMessage(String message);
}
