/*
 * Receives an int volume; addVolumeListener puts it in the shared list.
 */
package com.ixlalor.tv.call.api;

public interface VolumeListener extends EventListener {
    void onVolume(int volume);
}
