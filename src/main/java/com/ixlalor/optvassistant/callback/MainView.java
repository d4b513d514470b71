/*
 * Gathers the updates the main screen shows: connection changes, the app list, volume and mute,
 * saved capture files, and media loading, play and progress events. Every member except getContext
 * is a one-way notification with no result. The implementer therefore decides how each event
 * changes the screen, and which thread it runs on.
 */
package com.ixlalor.optvassistant.callback;

import android.content.Context;

import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.tv.call.api.bean.AppInfo;

import java.io.File;
import java.util.List;

/**
 * Contract for the main screen. It also receives the playback events that its presenter
 * forwards from PlaybackSessionManager.
 */
public interface MainView {

    void onVolumePanelUpdate(boolean show, int volume);

    void onDeviceConnected(OPTVDevice device);

    void setSearchVisible(boolean visible);

    void onLoadEnd();

    void onVolumeLevel(int level);

    void onErrorCode(int code);

    void onAppListLoaded(List<AppInfo> list);

    Context getContext();

    void onCaptureSaved(File file);

    void setVolumeIcon(boolean mute);

    void onVoiceReady(boolean busy);

    void onDeviceWait();

    void onProgressTick(long tick);

    void onCleared();

    void onTimeout();

    void onLoadStart();

    void onMediaInfo(int flags, int maxProgress, String name);

    void onVisibilityChanged(boolean shown);

    void onPlayStopped();

    void onPlayStarted();

    void onProgressUpdate(int position);

    void showLoading();

    void onStopped();

    void onSwitchingApps();

    void onDisconnected();

    void showTitle(String title);
}
