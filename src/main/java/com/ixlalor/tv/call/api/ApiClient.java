/*
 * Contract for sending requests, timers, text and values; TvCallApi's implementation throws for
 * every method except sendText.
 */
package com.ixlalor.tv.call.api;

public interface ApiClient {

    void request(int type, int value, CompletionListener listener);

    void requestWithCallback(int type, CompletionListener listener);

    void sendTimer(TimerListener timerListener);

    void sendText(String data, boolean isEnter, int code);

    void sendValue(int type, CompletionListener listener);

}
