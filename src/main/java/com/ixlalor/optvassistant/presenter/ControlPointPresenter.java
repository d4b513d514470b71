package com.ixlalor.optvassistant.presenter;

import android.os.Handler;
import android.os.Looper;

import com.ixlalor.optvassistant.localvideo.RenderDeviceManager;
import com.ixlalor.optvassistant.media.util.DurationFormat;
import com.ixlalor.tv.util.TvLog;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.avtransport.callback.GetPositionInfo;
import org.fourthline.cling.support.avtransport.callback.GetTransportInfo;
import org.fourthline.cling.support.avtransport.callback.Pause;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.avtransport.callback.Seek;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.TransportState;

import java.lang.ref.WeakReference;

/**
 * Plays a local video on the current renderer of RenderDeviceManager through its AVTransport
 * service: hands it the URI and DIDL-Lite metadata, plays, pauses and seeks, and while the video
 * plays asks the renderer every second for its state and position and tells the view.
 */
public class ControlPointPresenter {
    private static final String TAG = "ControlPointPresenter";
    private static final long POLL_INTERVAL_MILLIS = 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WeakReference<ControlPointView> viewRef = new WeakReference<>(null);
    private AndroidUpnpService upnpService;
    private Service avTransport;
    private String uri;
    private String metaData;
    /**
     * True from handing a video to the renderer until the renderer stops or fails or the view
     * detaches; the renderer is asked for its state once it plays. Only touched on the main thread.
     */
    private boolean active;
    private boolean playing;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!active) {
                return;
            }
            execute(new GetTransportInfo(avTransport) {
                @Override
                public void received(ActionInvocation invocation, TransportInfo transportInfo) {
                    mainHandler.post(() -> onTransportState(transportInfo.getCurrentTransportState()));
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    mainHandler.post(() -> onRendererLost(defaultMsg));
                }
            });
            execute(new GetPositionInfo(avTransport) {
                @Override
                public void received(ActionInvocation invocation, PositionInfo positionInfo) {
                    // The renderer answers "H:MM:SS"; an unknown time reads as 0.
                    int position = DurationFormat.parseDuration(String.valueOf(positionInfo.getRelTime()));
                    int duration = DurationFormat.parseDuration(String.valueOf(positionInfo.getTrackDuration()));
                    mainHandler.post(() -> {
                        ControlPointView view = viewRef.get();
                        if (active && view != null) {
                            view.updateProgress(position, duration);
                        }
                    });
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    mainHandler.post(() -> onRendererLost(defaultMsg));
                }
            });
            mainHandler.postDelayed(this, POLL_INTERVAL_MILLIS);
        }
    };

    public void attachView(ControlPointView view) {
        viewRef = new WeakReference<>(view);
    }

    /**
     * Stops asking the renderer; the video keeps playing there.
     */
    public void detachView() {
        viewRef.clear();
        stop();
    }

    public void setUpnpService(AndroidUpnpService upnpService) {
        this.upnpService = upnpService;
    }

    /**
     * Keeps the video for connect; name and mime type only go to the log (the metadata carries
     * them to the renderer).
     */
    public void load(String name, String uri, String mimeType, String metaData) {
        TvLog.logIfDebug(TAG, "load " + name + " (" + mimeType + ") " + uri);
        this.uri = uri;
        this.metaData = metaData;
    }

    /**
     * Takes the AVTransport service of RenderDeviceManager's current renderer. With newUrl the
     * loaded video is handed to it and played; without, play, pause and seek act on whatever the
     * renderer holds.
     */
    public void connect(boolean newUrl) {
        Device renderer = RenderDeviceManager.getInstance().getCurrentRenderer();
        avTransport = renderer == null ? null : renderer.findService(new UDAServiceType("AVTransport"));
        TvLog.logIfDebug(TAG, "connect newUrl=" + newUrl + " renderer=" + renderer);
        if (!newUrl) {
            return;
        }
        stop();
        active = true;
        playing = false;
        if (avTransport == null || upnpService == null) {
            onRendererLost("no renderer");
            return;
        }
        ControlPointView view = viewRef.get();
        if (view != null) {
            view.showLoading();
        }
        execute(new SetAVTransportURI(avTransport, uri, metaData) {
            @Override
            public void success(ActionInvocation invocation) {
                execute(new Play(avTransport) {
                    @Override
                    public void success(ActionInvocation invocation) {
                        mainHandler.post(poll);
                    }

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        mainHandler.post(() -> onRendererLost(defaultMsg));
                    }
                });
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                mainHandler.post(() -> onRendererLost(defaultMsg));
            }
        });
    }

    public void play() {
        if (avTransport == null) {
            TvLog.logWarn(TAG, "no renderer for Play");
            return;
        }
        execute(new Play(avTransport) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                TvLog.logWarn(TAG, defaultMsg);
            }
        });
    }

    /**
     * The remote's play/pause button calls this while the video plays: the renderer pauses.
     */
    public void goNext() {
        if (avTransport == null) {
            TvLog.logWarn(TAG, "no renderer for Pause");
            return;
        }
        execute(new Pause(avTransport) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                TvLog.logWarn(TAG, defaultMsg);
            }
        });
    }

    /**
     * target is a time into the video, "HH:MM:SS" (DurationFormat.formatSeconds).
     */
    public void seek(String target) {
        if (avTransport == null) {
            TvLog.logWarn(TAG, "no renderer for Seek");
            return;
        }
        execute(new Seek(avTransport, target) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                TvLog.logWarn(TAG, defaultMsg);
            }
        });
    }

    /**
     * Without a renderer or the UPnP service nothing is sent.
     */
    private void execute(ActionCallback callback) {
        if (upnpService == null || callback.getActionInvocation().getService() == null) {
            TvLog.logWarn(TAG, "no renderer for " + callback.getActionInvocation().getActionName());
            return;
        }
        upnpService.getControlPoint().execute(callback);
    }

    private void stop() {
        active = false;
        mainHandler.removeCallbacks(poll);
    }

    /**
     * Tells the view when playing turns into paused or back; a stop on the renderer (or no media
     * left there) ends the session.
     */
    private void onTransportState(TransportState state) {
        ControlPointView view = viewRef.get();
        if (!active || view == null) {
            return;
        }
        if (state == TransportState.STOPPED || state == TransportState.NO_MEDIA_PRESENT) {
            stop();
            view.clearState();
        } else if (state == TransportState.PLAYING || state == TransportState.PAUSED_PLAYBACK) {
            boolean nowPlaying = state == TransportState.PLAYING;
            if (nowPlaying != playing) {
                playing = nowPlaying;
                view.setPlaying(playing);
            }
        }
    }

    /**
     * A failed load or a renderer that no longer answers ends the session once.
     */
    private void onRendererLost(String reason) {
        TvLog.logWarn(TAG, "renderer lost: " + reason);
        if (!active) {
            return;
        }
        stop();
        ControlPointView view = viewRef.get();
        if (view != null) {
            view.onReset();
        }
    }
}
