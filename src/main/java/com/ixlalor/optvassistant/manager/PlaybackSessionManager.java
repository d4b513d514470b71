/*
 * Keeps the state of one playback session and passes it on to PlaybackListeners. startSession
 * records the id, size and key. The later calls act only when their sessionId matches the current
 * one; they store the new state and notify each listener in list order. addListener replays the
 * stored state to a new listener so that one registered mid-session catches up. The listener list
 * is a plain ArrayList with no locking.
 */
package com.ixlalor.optvassistant.manager;

import com.ixlalor.tv.util.TvLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 播放控制管理器
 */
public class PlaybackSessionManager {
    public static final PlaybackSessionManager INSTANCE = new PlaybackSessionManager();
    private static final String TAG = "MSM";
    /**
     * -1 means no session has started yet; in that case addListener replays nothing.
     */
    private int sessionId = -1;
    private boolean pageVisible = false;
    private String sessionKey;
    private int videoWidth, videoHeight;
    private List<PlaybackSessionManager.PlaybackListener> listeners = new ArrayList();
    /**
     * The last reported progress, kept so it can be replayed to late listeners.
     */
    private int progress = 0;
    /**
     * 0 is the initial value; stop sets 1, play sets 2 and pause sets 3. start and startSession
     * leave it unchanged.
     */
    private int state = 0;

    public boolean addListener(PlaybackSessionManager.PlaybackListener listener) {
        // Duplicates are found with equals; a duplicate returns false and gets no replay.
        if (this.listeners.contains(listener)) {
            TvLog.logDebug(TAG, "already added");
            return false;
        } else {
            if (this.sessionId != -1) {
                TvLog.logDebug(TAG, "resume, state:" + this.state);
                // Replay by state: 1 sends only onStop. 2 and 3 send visibility, session start,
                // onStart2, then onPlay or onPause2, then the last progress. 0 sends nothing, even
                // when a session id is set.
                if (this.state == 1) {
                    listener.onStop();
                } else if (this.state == 3) {
                    listener.onVisibilityChanged(this.pageVisible);
                    listener.onSessionStart(this.videoWidth, this.videoHeight, this.sessionKey);
                    listener.onStart2();
                    listener.onPause2();
                    listener.onProgress2(this.progress);
                } else if (this.state == 2) {
                    listener.onVisibilityChanged(this.pageVisible);
                    listener.onSessionStart(this.videoWidth, this.videoHeight, this.sessionKey);
                    listener.onStart2();
                    listener.onPlay();
                    listener.onProgress2(this.progress);
                }
            }

            // Added only after the replay, so the replay reaches just this listener.
            return this.listeners.add(listener);
        }
    }

    /**
     * Does not reset state, progress or pageVisible, so values from an earlier session stay and
     * are replayed to later listeners.
     */
    public void startSession(int sessionId, int width, int height, String key) {
        TvLog.logDebug(TAG, "start session id:" + sessionId + "," + key);
        this.sessionId = sessionId;
        this.videoWidth = width;
        this.videoHeight = height;
        this.sessionKey = key;
        Iterator<PlaybackSessionManager.PlaybackListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            PlaybackSessionManager.PlaybackListener listener = iterator.next();
            listener.onSessionStart(width, height, key);
        }

    }

    public void setPageVisible(int sessionId, boolean visible) {
        // A mismatched id is only logged. Example: with session 7 current, setPageVisible(6, true)
        // changes nothing.
        if (this.sessionId != sessionId) {
            TvLog.logDebug(TAG, "session id isn't same");
        } else {
            TvLog.logDebug(TAG, "page visible:" + visible);
            this.pageVisible = visible;
            Iterator<PlaybackSessionManager.PlaybackListener> iterator = this.listeners.iterator();

            while (iterator.hasNext()) {
                PlaybackSessionManager.PlaybackListener listener = iterator.next();
                listener.onVisibilityChanged(this.pageVisible);
            }

        }
    }

    public void pause(int sessionId) {
        if (this.sessionId != sessionId) {
            TvLog.logIfDebug(TAG, "session id isn't same");
        } else {
            this.state = 3;
            TvLog.logIfDebug(TAG, "pause");
            Iterator<PlaybackSessionManager.PlaybackListener> iterator = this.listeners.iterator();

            while (iterator.hasNext()) {
                PlaybackSessionManager.PlaybackListener listener = iterator.next();
                listener.onPause2();
            }

        }
    }

    public void play(int sessionId) {
        if (this.sessionId != sessionId) {
            TvLog.logIfDebug(TAG, "session id isn't same");
        } else {
            this.state = 2;
            TvLog.logIfDebug(TAG, "play");
            Iterator<PlaybackSessionManager.PlaybackListener> iterator = this.listeners.iterator();

            while (iterator.hasNext()) {
                PlaybackSessionManager.PlaybackListener listener = iterator.next();
                listener.onPlay();
            }

        }
    }

    public void updateProgress(int sessionId, int progress) {
        if (this.sessionId != sessionId) {
            TvLog.logIfDebug(TAG, "session id isn't same");
        } else {
            this.progress = progress;
            TvLog.logIfDebug(TAG, "sessionId:" + sessionId + ",progress:" + progress);
            Iterator<PlaybackSessionManager.PlaybackListener> iterator = this.listeners.iterator();

            while (iterator.hasNext()) {
                PlaybackSessionManager.PlaybackListener listener = iterator.next();
                listener.onProgress2(progress);
            }

        }
    }

    /**
     * Notifies listeners but leaves state unchanged, so a replay after start alone sends nothing.
     */
    public void start(int sessionId) {
        if (this.sessionId != sessionId) {
            TvLog.logIfDebug(TAG, "session id isn't same");
        } else {
            TvLog.logIfDebug(TAG, "start");
            Iterator<PlaybackSessionManager.PlaybackListener> iterator = this.listeners.iterator();

            while (iterator.hasNext()) {
                PlaybackSessionManager.PlaybackListener listener = iterator.next();
                listener.onStart2();
            }

        }
    }

    public void stop(int sessionId) {
        if (this.sessionId != sessionId) {
            TvLog.logIfDebug(TAG, "session id isn't same");
        } else {
            this.state = 1;
            TvLog.logIfDebug(TAG, "stop");
            Iterator<PlaybackSessionManager.PlaybackListener> iterator = this.listeners.iterator();

            while (iterator.hasNext()) {
                PlaybackSessionManager.PlaybackListener listener = iterator.next();
                listener.onStop();
            }

        }
    }

    /**
     * Removal uses equals; returns false if the listener was not registered.
     */
    public boolean removeListener(PlaybackSessionManager.PlaybackListener listener) {
        return this.listeners.remove(listener);
    }

    /**
     * During replay the callbacks arrive in the order onVisibilityChanged, onSessionStart,
     * onStart2, onPlay or onPause2, onProgress2.
     */
    public interface PlaybackListener {
        void onSessionStart(int w, int h, String key);

        void onVisibilityChanged(boolean visible);

        void onPause2();

        void onPlay();

        void onProgress2(int progress);

        void onStart2();

        void onStop();
    }
}
