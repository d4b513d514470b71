package com.ixlalor.tv.call.api;

/**
 * Base of every listener here. TvCallApi keeps all of them in one list.
 */
public interface EventListener {
    void onEvent(int event);
}
