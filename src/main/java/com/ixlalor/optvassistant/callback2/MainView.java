package com.ixlalor.optvassistant.callback2;

import android.content.Context;

import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.manager.PlaybackSessionManager.PlaybackListener;
import com.ixlalor.tv.call.api.bean.AppInfo;

import java.io.File;
import java.util.List;

/**
 * Contract for the main screen. It also receives playback events, because it extends
 * PlaybackListener.
 */
public interface MainView extends PlaybackListener {

    void setStatus(boolean isMirroring, int isError);

    void showDevice(OPTVDevice device);

    void setPanelVisible(boolean isTaskStackShown);

    void hideLoading();

    void setProgress(int progress);

    void showMessageRes(int messageId);

    void showAppList(List<AppInfo> list);

    Context getContext();

    void onFileSelected(File file);

    void setInteractive(boolean isMediaShown);

    void setConnectEnabled(boolean enabled);

    void refreshView();

    void setDuration(long duration);

    void showError();

    void showEmpty();

    void showRetry();
}
