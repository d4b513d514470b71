/*
 * Lets a bound caller set the projection and start or stop mirroring.
 */
package com.heytap.ars.source;

import android.media.projection.MediaProjection;

public interface SourceControl {
    void startMirror(String address, StateCallback callback);
    void stopMirror();
    void setProjection(MediaProjection projection);
}
