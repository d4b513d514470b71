package com.ixlalor.optvassistant.presenter;

/**
 * The remote screen as ControlPointPresenter sees it while a local video plays on the renderer.
 * Calls arrive on the main thread.
 */
public interface ControlPointView {

    /**
     * A video was handed to the renderer; the media buttons now act on it.
     */
    void showLoading();

    /**
     * The renderer started (true) or paused (false).
     */
    void setPlaying(boolean isPlaying);

    /**
     * Where the renderer is in the video and how long the video is, both in seconds.
     */
    void updateProgress(int position, int maxValue);

    /**
     * The renderer stopped: the video ended or was stopped on the TV.
     */
    void clearState();

    /**
     * The renderer refused the video or can no longer be reached.
     */
    void onReset();
}
