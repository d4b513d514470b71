package com.ixlalor.tv.call.api;

/**
 * Base of every listener here. TvCallApi keeps all of them in one list.
 */
public interface EventListener {
    /**
     * An event or failure code. The app's listeners implement it under this name or one of the
     * names below; each default hands the code on to the next name, so a listener gets it
     * whichever one it implements.
     */
    default void onEvent(int event) {
        onFail(event);
    }

    default void onFail(int code) {
        onFailed(code);
    }

    default void onFailed(int code) {
        onError(code);
    }

    default void onError(int code) {
        onConnectFailed(code);
    }

    default void onConnectFailed(int code) {
    }
}
