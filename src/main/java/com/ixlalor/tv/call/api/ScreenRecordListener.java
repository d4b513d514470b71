/*
 * Receives int record states; TvCallApi.startScreenRecord registers it by interface class.
 */
package com.ixlalor.tv.call.api;

public interface ScreenRecordListener extends EventListener {
    void onRecordState(int state);
}
