/*
 * Implements a TV remote-control screen: button presses and hardware volume keys go to a
 * ControlDevPresenter, while a separate ControlPointPresenter, bound to BrowserUpnpService,
 * controls media sent to the TV. onCreate builds the control-point presenter and loads
 * preferences; onCreateView finds and wires the views; onActivityCreated attaches the view,
 * registers with EventBus, reads the arguments and binds the service, whose connection callback
 * hands the binder to the control point and connects. Playback state is shared across callbacks in
 * mode, deviceFlags, playing, seeking and the position fields, and it chooses what the overlay
 * buttons do. Presenter callbacks post UI work to a view or mainHandler, and onDestroy undoes the
 * bindings and registrations.
 */
package com.ixlalor.optvassistant.ui.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixlalor.lib.app.OPAlertDialog;
import com.ixlalor.lib.preference.PreferenceManager;
import com.ixlalor.lib.widget.OPProgressBar;
import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.adapter.AppListAdapter;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.base.BaseFragment;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.presenter.ControlPointView;
import com.ixlalor.optvassistant.presenter.ControlPointPresenter;
import com.ixlalor.optvassistant.media.util.DurationFormat;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.callback.MainView;
import com.ixlalor.optvassistant.service.BrowserUpnpService;
import com.ixlalor.optvassistant.ui.activity.OPChangeDeviceActivity;
import com.ixlalor.optvassistant.ui.activity.OPGameHandleActivity;
import com.ixlalor.optvassistant.ui.activity.OPRemoteActivity;
import com.ixlalor.optvassistant.ui.activity.OPSearchActivity;
import com.ixlalor.optvassistant.ui.presenter.ControlDevPresenter;
import com.ixlalor.optvassistant.utils.WifiApHelper;
import com.ixlalor.optvassistant.utils.ThreadUtils;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.optvassistant.utils.IndianMemberHelper;
import com.ixlalor.optvassistant.utils.NetworkUtil;
import com.ixlalor.optvassistant.utils.DialogUtils;
import com.ixlalor.optvassistant.utils.PreferenceUtils;
import com.ixlalor.optvassistant.utils.thumbnail.StringKey;
import com.ixlalor.optvassistant.widget.CircleProgressBar;
import com.ixlalor.optvassistant.widget.OPControlTouchView;
import com.ixlalor.optvassistant.widget.OPSwitchAppLayout;
import com.ixlalor.optvassistant.widget.VolumePanel;
import com.ixlalor.optvassistant.widget.speechrecognitionview.RecognitionProgressView;
import com.ixlalor.tv.util.TvLog;
import com.ixlalor.tv.call.api.bean.AppInfo;
import com.ixlalor.tv.call.api.bean.RCStateBean;
import com.ixlalor.tv.call.api.DualValueListener;
import com.ixlalor.tv.call.api.RCStateListener;
import com.ixlalor.tv.call.api.transport.PcmRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.fourthline.cling.android.AndroidUpnpService;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 遥控器界面
 */
public class OPRemoteFragment extends BaseFragment<MainView, ControlDevPresenter> implements MainView, ControlPointView, View.OnClickListener {
    private static final String TAG = "OPRemoteFragment";
    /**
     * Set by handleArguments: true only when the arguments held both playURI and metaData and the
     * control point was asked to load them. Passed to connect once the service binds.
     */
    private boolean newUrl;
    /**
     * Taken from the bindService return value and set again on connection; onDestroy unbinds only
     * while this is true.
     */
    private boolean serviceBound;
    /**
     * Created in onCreate and set to null in onDestroy. Every later use checks it for null except
     * the attachView call in onActivityCreated.
     */
    private ControlPointPresenter remoteController;
    private Vibrator vibrator;
    private ImageView rightButton;
    private ImageView leftButton;
    /**
     * Last known playback state, set by presenter callbacks and by onPauseToggle. updatePlayIcon
     * reads it to choose the play button image.
     */
    private boolean playing;
    private RelativeLayout overlayLayout;
    private ImageView playButton;
    private View rcPanel;
    private View topControls;
    private View bottomControls;
    private ValueAnimator pulseAnimator;
    private View rcPanelSecond;
    private View rcPanelFirst;
    private View rcPanelThird;
    /**
     * Bitmask from onMediaInfo. updateRemoteButtons reads bit 1 as canPause, 2 as canSeek, 4 as
     * canStop and 8 as canReset; refreshPlayState and onProgressUpdate use bit 1 alone.
     */
    private int deviceFlags;
    private ImageView tvLogo;
    private View homeButton;
    private ImageView googleLogo;
    private View backButton;
    private View menuButton;
    private View powerButton;
    private View stopButton;
    private View captureButton;
    private CircleProgressBar gifProgress;
    private OPProgressBar progressBar;
    /**
     * Set by onVoiceError for code 143 and read once by the gifProgress onStop callback, which
     * then restores the capture button instead of calling volumeDown, and clears the flag.
     */
    private boolean progressRequested;
    /**
     * True from a capture long press until the next touch event on the capture button that is not
     * ACTION_MOVE.
     */
    private boolean capturing;
    /**
     * True while the progress bar stands in for the capture button; onProgressClick shows a toast
     * only in that state.
     */
    private boolean captureBusy = false;
    private View connectHint;
    /**
     * Set after the storage grant for request 102 so that ensureOverlayPermission opens the
     * overlay settings directly instead of showing its dialog first; cleared again in onResume.
     */
    private boolean permissionPending = false;
    /**
     * Gates the remote-state listener: battery states are handled only while this is true (set on
     * start when not hidden, cleared on pause or hide).
     */
    private boolean visible = false;
    private TextView titleText;
    /**
     * -1 until media is involved. showLoading sets 1 unless it is already 2, onSwitchingApps sets
     * 2, and clearState, onStopped and onReset move 1 back to 0. Seeking and play toggling through
     * the control point act only in mode 1.
     */
    private int mode = -1;
    private RecognitionProgressView voiceProgressView;
    private RelativeLayout backLayout;
    private View voicePanel;
    /**
     * Upper bound for forward seeks. onMediaInfo turns a non-positive maximum into
     * Integer.MAX_VALUE, so the bound then never blocks a step.
     */
    private int maxPosition;
    private int currentPosition;
    private View maskView;
    private MenuItem iconMenuItem;

    private OPAlertDialog alertDialog;
    private MenuItem gamePadMenuItem;
    private TextView searchText;
    /**
     * While a seek is pending, repeated presses add to seekPosition rather than currentPosition.
     * Each progress or play callback clears it, so the next step starts again from the reported
     * position.
     */
    private boolean seeking;
    private int seekPosition;
    private VolumePanel volumePanel;

    private OPSwitchAppLayout switchAppLayout;
    private AppListAdapter appAdapter;
    /**
     * Main-looper handler for presenter callbacks; onDestroy drops everything still queued on it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guard so that showOverlay does not restart its fade while the overlay is already showing;
     * hideOverlay clears it.
     */
    private boolean overlayShowing = false;
    /**
     * Last name reported by onMediaInfo. onVisibilityChanged compares it with the package list in
     * isMediaAppPackage.
     */
    private String deviceName;
    /**
     * Mirrors a boolean preference (default true). When false, scheduleOverlayShow does nothing
     * and applyPreferenceState hides the overlay.
     */
    private boolean overlayEnabled = true;
    private View rootView;
    private OPControlTouchView touchView;
    private RelativeLayout gestureLayout;
    /**
     * On connect, the binder is cast to AndroidUpnpService and given to the control point before
     * connect(newUrl), so connect always runs with a service in place. A disconnect is ignored.
     */
    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            serviceBound = true;
            if (remoteController != null) {
                remoteController.setUpnpService((AndroidUpnpService) iBinder);
                remoteController.connect(newUrl);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };
    /**
     * onPrimary carries a level; only positive values reach the view, halved on the main thread
     * (strength 10 gives amplitude 5.0). onSecondary ends the voice search for codes 5 and 6, and
     * code 6 also shows a toast; other codes are only logged.
     */
    private DualValueListener voiceCallback = new DualValueListener() {
        @Override
        public void onPrimary(int strength) {
            if (strength > 0) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        TvLog.logDebug(TAG, "setStrength " + strength);
                        voiceProgressView.setAmplitude(strength / 2.0f);
                    }
                });
            }
        }

        @Override
        public void onSecondary(int callbackCode) {
            TvLog.logDebug(TAG, "GetVoiceCallback onCallback " + callbackCode);
            if (callbackCode == 5) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        stopVoiceSearch();
                    }
                });
            } else if (callbackCode == 6) {
                ToastUtils.showToastResource(2131820761);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        stopVoiceSearch();
                    }
                });
            }
        }
    };
    /**
     * Kept in a final field so that register and unregister pass the same instance.
     * SharedPreferences holds change listeners weakly, so the field also keeps this one alive.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            (preferences, key) -> onPreferenceChanged(preferences, key);

    /**
     * Creates the panel at most once; later calls from onActivityCreated or onDeviceConnected
     * change nothing.
     */
    private void initVolumePanel() {
        TvLog.logDebug(TAG, "initVolumePanel");

        if (volumePanel == null) {
            volumePanel = new VolumePanel();
            volumePanel.init(this, presenter, rootView);
        }
    }

    /**
     * True only when the presenter has a device and that device reports isUnderOTA3() as false. It
     * chooses between panel-based volume and raw key events, and between the presenter's voice
     * query and starting voice search at once.
     */
    private boolean isDeviceReady() {
        return presenter != null && presenter.getDevice() != null && !presenter.getDevice().isUnderOTA3();
    }

    /**
     * Seek step in mode 1: starts from seekPosition while a seek is pending, otherwise from
     * currentPosition, and goes back 10. Example: position 25 gives 15, and a second press before
     * any progress update gives 5. A third press would give -5 and is dropped. The target is
     * formatted with DurationFormat.formatSeconds before being sent.
     */
    private void seekBackward(View v) {
        if (mode == 1) {
            int target = seeking ? seekPosition : currentPosition;
            target -= 10;
            if (target >= 0) {
                if (remoteController != null) {
                    seeking = true;
                    seekPosition = target;
                    String posStr = DurationFormat.formatSeconds(target);
                    TvLog.logIfDebug(TAG, "DLNA seekTo " + posStr);
                    remoteController.seek(posStr);
                    performHaptic();
                    ConnectAnalytics.traceConnectControl15();
                }
            }
        }
    }

    /**
     * Builds the five fixed package names on every call and tests for an exact match, so a null or
     * unknown name gives false.
     */
    private boolean isMediaAppPackage(String packageName) {
        List<String> mediaApps = new ArrayList<>();
        mediaApps.add("com.google.android.youtube.tv");
        mediaApps.add("com.spotify.tv.android");
        mediaApps.add("com.heytap.tv.btspeaker");
        mediaApps.add("com.android.bluetooth");
        mediaApps.add("com.jio.media.jiobeats");
        return mediaApps.contains(packageName);
    }

    /**
     * Mirror of seekBackward: adds 10 and sends only when the target stays strictly below
     * maxPosition. With maxPosition 100 and position 95, the target 105 is dropped.
     */
    private void seekForward(View v) {
        if (mode == 1) {
            int target = seeking ? seekPosition : currentPosition;
            target += 10;
            if (target < maxPosition) {
                if (remoteController != null) {
                    seeking = true;
                    seekPosition = target;
                    String posStr = DurationFormat.formatSeconds(target);
                    TvLog.logIfDebug(TAG, "DLNA seekTo " + posStr);
                    remoteController.seek(posStr);
                    performHaptic();
                    ConnectAnalytics.traceConnectControl15();
                }
            }
        }
    }

    private boolean isMiniTvDevice() {
        return presenter != null && presenter.getDevice() != null && presenter.getDevice().isOPMiniTV();
    }

    /**
     * Reports whether the voice search panel is on screen; handleKeyDown uses it to let Back stop
     * voice search.
     */
    private boolean isVolumePanelShown() {
        return voicePanel.isShown();
    }

    /**
     * Cancels any running fade, starts from alpha 0 and fades in over 600 ms. The listener forces
     * VISIBLE whether the fade ends or is cancelled, so an interrupted fade-in never leaves the
     * layout hidden.
     */
    private void showOverlay() {
        if (overlayShowing) {
            return;
        }
        overlayShowing = true;
        overlayLayout.animate().cancel();
        overlayLayout.setAlpha(0f);
        overlayLayout.setVisibility(View.VISIBLE);
        overlayLayout.animate().alpha(1f).setDuration(600).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                overlayLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                overlayLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        }).start();
    }

    /**
     * Reacts to a single key, whose name comes from a string resource, and reloads the overlay
     * setting when that key changes.
     */
    private void onPreferenceChanged(SharedPreferences preferences, String key) {
        if (getContext().getString(2131821030).equals(key)) {
            loadPreferences();
        }
    }

    /**
     * Only state 4 is acted on; every other remote-control state is ignored.
     */
    private void handleRemoteState(RCStateBean rcStateBean) {
        if (rcStateBean.getRcState() == 4) {
            handleBattery(rcStateBean);
        }
    }

    private void onVolumeUpClick(View view) {
        checkOverlayPermission();
    }

    /**
     * Bit 1 of deviceFlags chooses between the pause/forward icons and the play/back icons;
     * playing chooses within the pair.
     */
    private void refreshPlayState() {
        boolean canPause = (deviceFlags & 1) == 1;
        updatePlayIcon(canPause, playing);
    }
    /**
     * When the presenter is not connected, shows a message dialog whose button opens
     * OPChangeDeviceActivity and returns false. Callers return at once on false.
     */
    private boolean checkConnected() {
        if (!presenter.isConnected()) {
            DialogUtils.showMessageDialog(getActivity(), getString(2131820650), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivity(), OPChangeDeviceActivity.class);
                    startActivity(intent);
                }
            }, null).show();
            return false;
        }
        return true;
    }

    /**
     * Leaving mode 1 hides the overlay. The title then becomes a fixed string when there is no
     * device or it is not connected, or the device name, with a fallback string when that name is
     * empty.
     */
    @Override
    public void clearState() {
        if (mode == 1) {
            mode = 0;
            showConnectLost();
        }
        if (getActivity() instanceof OPRemoteActivity) {
            if (presenter != null && (presenter.getDevice() == null || !presenter.getDevice().isConnected())) {
                ((OPRemoteActivity) getActivity()).setTitleText2(getString(2131820894));
            } else if (presenter != null && presenter.getDevice() != null) {
                ((OPRemoteActivity) getActivity()).setTitleText2(TextUtils.isEmpty(presenter.getDevice().getName()) ?
                        getString(2131820655) : presenter.getDevice().getName());
            }

        }
    }

    /**
     * The four colours and the four bar heights are matched by index, one bar each.
     */
    private void initVoiceView(View root) {
        int[] colors = {
                ContextCompat.getColor(getActivity(), R.color.color_amber),
                ContextCompat.getColor(getActivity(), R.color.color_aqua),
                ContextCompat.getColor(getActivity(), R.color.color_banana),
                ContextCompat.getColor(getActivity(), R.color.color_carrot)
        };
        voiceProgressView = root.findViewById(R.id.recognition_view);
        voiceProgressView.setColors(colors);
        int[] heights = {44, 36, 48, 36};
        voiceProgressView.setBarMaxHeightsInDp(heights);
        voiceProgressView.setCircleRadiusInDp(4);
        voiceProgressView.setSpacingInDp(9);
        voiceProgressView.setIdleStateAmplitudeInDp(4);
        voiceProgressView.setRotationRadiusInDp(20);
        voiceProgressView.setIdleState();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy with the same listener field.
     */
    private void registerPreferenceListener() {
        PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    private void unregisterPreferenceListener() {
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * Shows at most one tip panel, checked in this order: volume tips, gesture-back tips (only
     * when the secondary flag is also set), and capture tips (only when the device supports GIF
     * capture). With no tip pending, the panel is hidden and the app-sheet hint animation may
     * play. Only the gesture-back branch shows the top and bottom controls with their pulse.
     */
    private void refreshRemoteUi() {
        if (PreferenceUtils.isVolumeTipsEnabled(getContext()) || PreferenceUtils.isVolumeTips130Enabled(getContext())) {
            showRcPanelState();
            rcPanelFirst.setVisibility(View.VISIBLE);
            rcPanelSecond.setVisibility(View.GONE);
            rcPanelThird.setVisibility(View.GONE);
            hideRcPanel();
        } else if (PreferenceUtils.isSecondaryFlagSet(getContext()) && PreferenceUtils.isGestureBackTipsEnabled(getContext())) {
            showRcPanelState();
            rcPanelFirst.setVisibility(View.GONE);
            rcPanelSecond.setVisibility(View.GONE);
            rcPanelThird.setVisibility(View.GONE);
            showRcPanel();
        } else if (PreferenceUtils.isGifTipsEnabled(getContext())) {
            if (presenter.getDevice() != null && presenter.getDevice().isSupportCaptureGif()) {
                showRcPanelState();
                rcPanelFirst.setVisibility(View.GONE);
                rcPanelSecond.setVisibility(View.GONE);
                rcPanelThird.setVisibility(View.VISIBLE);
                hideRcPanel();
            } else {
                hideRcPanelState();
                rcPanelFirst.setVisibility(View.GONE);
                rcPanelSecond.setVisibility(View.GONE);
                rcPanelThird.setVisibility(View.GONE);
                hideRcPanel();
                // The hint runs 350 ms later, but it is marked as shown right away, so a second
                // refresh in that window does not queue it again.
                if (PreferenceUtils.isEnterAnimEnabled(getContext())) {
                    switchAppLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switchAppLayout.playHintAnimation();
                        }
                    }, 350);
                    PreferenceUtils.markEnterAnimShown(getContext());
                }
            }
        } else {
            hideRcPanelState();
            rcPanelFirst.setVisibility(View.GONE);
            rcPanelSecond.setVisibility(View.GONE);
            rcPanelThird.setVisibility(View.GONE);
            hideRcPanel();
            if (PreferenceUtils.isEnterAnimEnabled(getContext())) {
                switchAppLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchAppLayout.playHintAnimation();
                    }
                }, 350);
                PreferenceUtils.markEnterAnimShown(getContext());
            }
        }
    }

    /**
     * Cancelling here stops the pulse started by showRcPanel; the check covers the case where it
     * never ran.
     */
    private void hideRcPanel() {
        topControls.setVisibility(View.GONE);
        bottomControls.setVisibility(View.GONE);
        if (pulseAnimator != null) pulseAnimator.cancel();
    }

    private void showRcPanel() {
        topControls.setVisibility(View.VISIBLE);
        bottomControls.setVisibility(View.VISIBLE);
        startPulseAnimation();
    }

    /**
     * Clears the guard first so a later showOverlay is not blocked, then fades to alpha 0 over 600
     * ms. The layout ends INVISIBLE rather than GONE, so it keeps its place in the layout.
     */
    private void hideOverlay() {
        overlayShowing = false;
        overlayLayout.animate().cancel();
        overlayLayout.animate().alpha(0f).setDuration(600).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                overlayLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                overlayLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        }).start();
    }

    /**
     * A visible tip panel comes with the light navigation-bar and status-bar styling;
     * hideRcPanelState reverses both.
     */
    private void showRcPanelState() {
        rcPanel.setVisibility(View.VISIBLE);
        setNavigationBarLight(true);
        setStatusBarLight(true);
    }

    private void hideRcPanelState() {
        rcPanel.setVisibility(View.GONE);
        setNavigationBarLight(false);
        setStatusBarLight(false);
    }

    /**
     * Goes through overlayLayout, which is null until onCreateView runs, so early calls do
     * nothing.
     */
    private void performHaptic() {
        RelativeLayout ol = overlayLayout;
        if (ol != null) ol.performHapticFeedback(1);
    }

    /**
     * The view and drawable arrays are parallel, and the loop bound 4 matches both; each icon is
     * built as a VectorDrawableCompat with the current theme.
     */
    private void loadVectorIcons(View root) {
        ImageView homeIcon = root.findViewById(R.id.ic_home_vector);
        ImageView menuIcon = root.findViewById(R.id.ic_menu_vector);
        ImageView googleIcon = root.findViewById(R.id.ic_google_vector);
        ImageView backIcon = root.findViewById(R.id.ic_back_vector);
        ImageView[] targets = {homeIcon, menuIcon, googleIcon, backIcon};
        int[] resIds = {R.drawable.ic_tips_home, R.drawable.ic_tips_menu, R.drawable.ic_tips_google, R.drawable.ic_tips_back};

        for (int i = 0; i < 4; i++) {
            VectorDrawableCompat drawable = VectorDrawableCompat.create(
                    getResources(), resIds[i], getContext().getTheme());
            targets[i].setImageDrawable(drawable);
        }
    }

    /**
     * Reads the overlay preference with default true, then applies it through a posted message on
     * the main handler rather than inside the caller, whether that is onCreate or the preference
     * listener.
     */
    private void loadPreferences() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        overlayEnabled = sp.getBoolean(getContext().getString(2131821030), true);
        mainHandler.post(() -> applyPreferenceState());
    }

    private void applyPreferenceState() {
        if (overlayEnabled) {
            scheduleOverlayShow();
        } else {
            showConnectLost();
        }
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed. The result is recorded at once, and
     * serviceConnection receives the binder later.
     */
    private void loadServiceInstance() {
        Intent service = new Intent(getActivity(), BrowserUpnpService.class);
        serviceBound = getActivity().bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

        public static OPRemoteFragment newInstance() {
            OPRemoteFragment fragment = new OPRemoteFragment();
            return fragment;
        }

        /**
         * The four argument keys are the ones handleArguments reads; any of them may be null, in
         * which case no media is loaded.
         */
        public static OPRemoteFragment newInstance(String name, String playURI, String mimeType, String metaData) {
            OPRemoteFragment fragment = new OPRemoteFragment();
            Bundle args = new Bundle();
            args.putString("name", name);
            args.putString("playURI", playURI);
            args.putString("mimeType", mimeType);
            args.putString("metaData", metaData);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Rebuilds the play, left and right buttons from the flag bits. Example: flags 3 with a
         * name that is not in the package list gives canPause and canSeek, so the pause icon plus
         * rewind and forward. Flags 0 gives play mapped to onBackClick and the volume buttons. For
         * names in the package list, the left and right buttons follow canReset and canStop
         * instead.
         */
        private void updateRemoteButtons(int deviceFlags, int duration, String packageName) {
            seeking = false;
            boolean canPause = (deviceFlags & 1) == 1;
            boolean canStop = (deviceFlags & 4) == 4;
            boolean canReset = (deviceFlags & 8) == 8;
            boolean canSeek = (deviceFlags & 2) == 2;

            // Any positive flag value asks for the overlay; zero leaves it as it is.
            if (deviceFlags > 0) {
                scheduleOverlayShow();
            }

            if (canPause) {
                updatePlayIcon(canPause, false);
                playButton.setOnClickListener(view -> onPlayClick(view));
            } else {
                playButton.setOnClickListener(view -> onBackClick(view));
            }

            if (isMediaAppPackage(packageName)) {
                if (canReset) {
                    leftButton.setImageResource(R.drawable.ic_restart);
                    leftButton.setOnClickListener(view -> onRestartClick(view));
                } else {
                    leftButton.setImageResource(R.drawable.ic_reset);
                    leftButton.setOnClickListener(view -> onHomeClick(view));
                }

                if (canStop) {
                    rightButton.setImageResource(R.drawable.remote_stop);
                    rightButton.setOnClickListener(view -> onStopClick(view));
                } else {
                    rightButton.setImageResource(R.drawable.remote_permission);
                    rightButton.setOnClickListener(view -> onPermissionClick(view));
                }

            } else if (canSeek) {
                leftButton.setImageResource(R.drawable.media_rew);
                rightButton.setImageResource(R.drawable.media_fwd);
                leftButton.setOnClickListener(view -> onRewindClick(view));
                rightButton.setOnClickListener(view -> onForwardClick(view));
            } else {
                leftButton.setImageResource(R.drawable.volume_up);
                rightButton.setImageResource(R.drawable.volume_down);
                leftButton.setOnClickListener(view -> onVolumeUpClick(view));
                rightButton.setOnClickListener(view -> onVolumeDownClick(view));
            }
        }

        private void onPermissionClick(View view) {
            checkOverlayPermission();
        }

    /**
     * Steps by 10000 rather than seekBackward's 10, reusing seekPosition while a seek is pending,
     * and passes the target to presenter.sendVolumeKey. Example: position 25000 gives 15000; 5000
     * gives -5000 and is dropped.
     */
    private void onRewindClick(View view) {
        int target = seeking ? seekPosition : currentPosition;
        target -= 10000;
        if (target >= 0) {
            seeking = true;
            presenter.sendVolumeKey(target);
            seekPosition = target;
            performHaptic();
            ConnectAnalytics.traceConnectControl15();
        }
    }

    /**
     * Builds the static description of onClick(View) once, when the class loads. onClick pairs it
     * with each clicked view to make the JoinPoint passed to ConnectAnalytics.traceControl.
     */
    private static  void initAspectJ() {
        Factory factory = new Factory("OPRemoteFragment.java", OPRemoteFragment.class);
        clickSignature = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixlalor.optvassistant.ui.fragment.OPRemoteFragment", "android.view.View", "v", "", "void"), 1106);
    }

    private static  JoinPoint.StaticPart clickSignature;
    static {
        // Static initialisers run in source order, so clickSignature is filled before any instance
        // can receive a click.
        initAspectJ();
    }

    /**
     * Forward twin of onRewindClick: adds 10000 and sends only while the target stays below
     * maxPosition.
     */
    private void onForwardClick(View view) {
        int target = seeking ? seekPosition : currentPosition;
        target += 10000;
        if (target < maxPosition) {
            seeking = true;
            presenter.sendVolumeKey(target);
            seekPosition = target;
            performHaptic();
            ConnectAnalytics.traceConnectControl15();
        }
    }

    private void onVolumeDownClick(View view) {
        checkOverlayPermission();
    }

    /**
     * Shows its long toast only the first time, recorded in a preference, and every later call
     * does nothing. The haptic tick comes only with the toast.
     */
    private void checkOverlayPermission() {
        if (!PreferenceUtils.isMediaSessionUnsupportedShown(getContext(), false)) {
            Toast.makeText(OPTVAssistApp.getAppContext(), 2131820900, Toast.LENGTH_LONG).show();
            PreferenceUtils.setMediaSessionUnsupportedShown(getContext(), true);
            performHaptic();
        }
    }

    /**
     * Does nothing until the options menu exists. A disconnected state also hides the overlay.
     */
    private void updateConnectIcon() {
        if (iconMenuItem == null) {
            return;
        }
        if (presenter != null && presenter.getDevice() != null && presenter.getDevice().isConnected()) {
            iconMenuItem.setIcon(R.drawable.ic_cast_connected);
        } else {
            iconMenuItem.setIcon(R.drawable.ic_cast);
            showConnectLost();
        }
    }

    /**
     * Night mode leaves the navigation bar alone. useColor true applies color; false applies
     * the theme's navigationBarColor, with the given colour as fallback.
     */
    private void setNavigationBarColor(int color, boolean useColor) {
        if (getActivity() == null) {
            return;
        }
        if (!WifiApHelper.isNightMode(getActivity())) {
            // The theme's navigationBarColor is read with the given colour as the default, and the
            // TypedArray is recycled at once since it comes from a shared pool.
            TypedArray typedArray = getContext().obtainStyledAttributes(new int[]{android.R.attr.navigationBarColor});
            final int colorOfTheme = typedArray.getColor(0, color);
            typedArray.recycle();
            getActivity().getWindow().setNavigationBarColor(useColor ? color : colorOfTheme);
        }
    }

    /**
     * Passes default_window_transparent; with useColor false, the theme colour wins and this value
     * is used only as a fallback.
     */
    private void setNavigationBarLight(boolean useColor) {
        setNavigationBarColor(getContext().getColor(R.color.default_window_transparent), useColor);
    }

    private void setNavigationBarDark(boolean useColor) {
        setNavigationBarColor(getContext().getColor(R.color.dark_window_transparent), useColor);
    }

    /**
     * Maps the two flags to four icons: enabled and state give forward, enabled alone gives pause,
     * state alone gives back, neither gives play.
     */
    private void updatePlayIcon(boolean enabled, boolean state) {
        if (enabled) {
            if (state) {
                playButton.setImageResource(R.drawable.remote_forward);
            } else {
                playButton.setImageResource(R.drawable.remote_pause);
            }
        } else {
            if (state) {
                playButton.setImageResource(R.drawable.remote_back);
            } else {
                playButton.setImageResource(R.drawable.remote_play);
            }
        }
    }

    /**
     * Changes the system UI flags only when the theme sets windowLightStatusBar; otherwise it only
     * logs. The argument chooses between the two flag sets.
     */
    private void setStatusBarLight(final boolean z) {
        if (getActivity() == null) {
            return;
        }
        TypedArray typedArray = getContext().obtainStyledAttributes(new int[]{android.R.attr.windowLightStatusBar});
        boolean lightStatusBar = typedArray.getBoolean(0, false);
        typedArray.recycle();
        TvLog.logDebug(TAG, "changeStatusBarIcon:" + lightStatusBar);
        if (lightStatusBar) {
            final View decorView = getActivity().getWindow().getDecorView();
            decorView.setSystemUiVisibility((z ? 1280 : 9472) | 16);
        }
    }

    /**
     * Dismisses a dialog already showing, so at most one of these dialogs is on screen. The
     * activity is captured now so the button can start OPChangeDeviceActivity with
     * extra_start_mode 2.
     */
    private void showSwitchDeviceDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        final Activity activity = getActivity();
        alertDialog = DialogUtils.createActivityMessageDialog(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent it = new Intent(activity, OPChangeDeviceActivity.class);
                it.putExtra("extra_start_mode", 2);
                activity.startActivity(it);
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Built the same way as showSwitchDeviceDialog, reusing the same alertDialog field, so either
     * one replaces the other.
     */
    private void showDisconnectDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        final Activity activity = getActivity();
        alertDialog = DialogUtils.createActivityMessageDialog(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent it = new Intent(activity, OPChangeDeviceActivity.class);
                it.putExtra("extra_start_mode", 2);
                activity.startActivity(it);
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    private void onBackClick(View view) {
        checkOverlayPermission();
    }

    private void onHomeClick(View view) {
        checkOverlayPermission();
    }

    /**
     * Sends presenter.home and logs the same analytics event as onStopClick.
     */
    private void onRestartClick(View view) {
        presenter.home();
        performHaptic();
        ConnectAnalytics.traceConnectControl13();
    }

    /**
     * Sends presenter.back and logs the same analytics event as onRestartClick.
     */
    private void onStopClick(View view) {
        presenter.back();
        performHaptic();
        ConnectAnalytics.traceConnectControl13();
    }

    /**
     * Posting to the overlay's queue runs showOverlay after pending layout work; when the
     * preference is off, nothing is queued.
     */
    private void scheduleOverlayShow() {
        if (overlayEnabled) {
            overlayLayout.post(() -> showOverlay());
        }
    }

    /**
     * Refused with a toast while presenter.hasData() is true. On API 23 and above, RECORD_AUDIO
     * must already be granted; otherwise request 101 is raised and onRequestPermissionsResult
     * calls this again after a grant. Recording starts with voiceCallback before the panel
     * appears, so level updates can arrive right away.
     */
    public void startVoiceSearch() {
        if (presenter.hasData()) {
            ToastUtils.showToastResource(2131820958);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                if (switchAppLayout.isOpen()) {
                    setStatusBarLight(false);
                }
                setNavigationBarDark(true);
                TvLog.logDebug(TAG, "startVoiceSearch");
                PcmRecorder.getInstance().start(voiceCallback);
                voiceProgressView.startAnimation();
                voicePanel.setVisibility(View.VISIBLE);
            } else {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 101);
            }
        } else {
            if (switchAppLayout.isOpen()) {
                setStatusBarLight(false);
            }
            setNavigationBarDark(true);
            PcmRecorder.getInstance().start(voiceCallback);
            voiceProgressView.startAnimation();
            voicePanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The recorder is always stopped, but the bars, panel and animation are restored only when the
     * panel is shown, so a call from onPause with no panel open changes nothing else.
     */
    private void stopVoiceSearch() {
        PcmRecorder.getInstance().stop();
        if (voicePanel.isShown()) {
            if (switchAppLayout.isOpen()) {
                setStatusBarLight(true);
            }
            setNavigationBarDark(false);
            voicePanel.setVisibility(View.GONE);
            voiceProgressView.stopAnimation();
            voiceProgressView.setIdleState();
        }
    }

    /**
     * Every path that hides the overlay goes through here, always by a post to the overlay view.
     */
    private void showConnectLost() {
        overlayLayout.post(() -> hideOverlay());
    }

    /**
     * Low means type 1 below 5 or type 2 below 10. Example: type 2 at 8 shows the dialog unless it
     * was already acknowledged; any capacity above 10 clears that record. Type 1 at 7 neither
     * alerts nor clears. The record is set only from the positive button, and the dialog cannot be
     * cancelled.
     */
    private void handleBattery(RCStateBean rcStateBean) {
        TvLog.logDebug(TAG, "handle battery");
        if (rcStateBean.getRcType() == 1 && rcStateBean.getRemainingCapacity() < 5
                || rcStateBean.getRcType() == 2 && rcStateBean.getRemainingCapacity() < 10) {
            if (PreferenceUtils.isLowBatteryAlertShown(getContext())) {
                return;
            }
            int messageRes = rcStateBean.getRcType() == 2 ? 2131820959 : 2131820960;
            new OPAlertDialog.Builder(getContext()).setMessage(getString(messageRes))
                    .setPositiveButton(2131820684, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            PreferenceUtils.setLowBatteryAlertShown(getContext(), true);
                        }
                    }).setCancelable(false).create().show();
        } else if (rcStateBean.getRemainingCapacity() > 10) {
            PreferenceUtils.setLowBatteryAlertShown(getContext(), false);
        }
    }

    /**
     * Needs remoteController from onCreate. handleArguments binds the service last, so the view is
     * attached and newUrl is set before the connection callback can run.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TvLog.logDebug(TAG, "onActivityCreated");
        remoteController.attachView(OPRemoteFragment.this);
        EventBus.getDefault().register(OPRemoteFragment.this);
        handleArguments(savedInstanceState);
        if (isDeviceReady()) {
            initVolumePanel();
        }
    }

    /**
     * Arguments are used only on first creation; with saved state, newUrl stays false, so a
     * restore does not reload the media. Media loads only when both playURI and metaData exist and
     * the control point is present. Every branch ends by binding the service.
     */
    private void handleArguments(Bundle savedInstanceState) {
        if (getArguments() != null && savedInstanceState == null) {
            String path = getArguments().getString("playURI");
            String name = getArguments().getString("name");
            String mime = getArguments().getString("mimeType");
            String metadata = getArguments().getString("metaData");
            TvLog.logIfDebug(TAG, "wifip2ptag path: " + path + "  metaData: " + metadata);
            if (path != null && metadata != null) {
                if (remoteController != null) {
                    remoteController.load(name, path, mime, metadata);
                    newUrl = true;
                } else {
                    TvLog.logIfDebug(TAG, "wifip2ptag path or metaData is null, so set newURl to false");
                    newUrl = false;
                }
            } else {
                TvLog.logIfDebug(TAG, "wifip2ptag path or metaData is null, so set newURl to false");
                newUrl = false;
            }
        } else {
            TvLog.logIfDebug(TAG, "wifip2ptag getArguments or savedInstanceState is null, so set newURl to false: " + getArguments() + " -- " + savedInstanceState);
            newUrl = false;
        }
        loadServiceInstance();
    }

    /**
     * Results are only logged; no request is started from this fragment with a result expected.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TvLog.logDebug(TAG, "requestCode:" + requestCode + " resultCode:" + resultCode);
    }

    /**
     * Each click is traced first. The title opens the device chooser even when disconnected; every
     * other id requires checkConnected to pass. Each case calls a different presenter action, and
     * most add a haptic tick on the clicked view.
     */
    @Override
    public void onClick(View v) {
        JoinPoint clickPoint = Factory.makeJP(clickSignature, this, this, v);
        ConnectAnalytics.getInstance().traceControl(clickPoint);
        if (v.getId() == R.id.btn_title) {
            Intent switchDeviceIntent = new Intent(getActivity(), OPChangeDeviceActivity.class);
            startActivity(switchDeviceIntent);
            return;
        }
        if (!checkConnected()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_home:
                // Trading devices get KEYCODE_HOME, devices where isOPMiniTV() is true stop
                // casting, and the rest get key code 132.
                if (presenter.getDevice() != null && presenter.getDevice().isTradingDev()) {
                    TvLog.logDebug(TAG, "home_btn isTradingDev");
                    presenter.onKeyCode(KeyEvent.KEYCODE_HOME);
                } else if (isMiniTvDevice()) {
                    TvLog.logDebug(TAG, "home_btn isOPMiniTV");
                    presenter.stopCast();
                } else {
                    TvLog.logDebug(TAG, "home_btn else");
                    presenter.onKeyCode(132);
                }
                v.performHapticFeedback(1);
                break;
            case R.id.btn_google: {
                if (presenter.getDevice() != null && presenter.getDevice().isGoogleTV()) {
                    presenter.goHome();
                } else {
                    presenter.onKeyCode(KeyEvent.KEYCODE_MENU);
                }
                v.performHapticFeedback(1);
                break;
            }
            case R.id.btn_back: {
                presenter.onKeyCode(KeyEvent.KEYCODE_BACK);
                v.performHapticFeedback(1);
                break;
            }
            // The finally block logs the analytics event even if isDeviceReady throws; the toast
            // appears only when it returns true.
            case R.id.btn_menu: {
                boolean shown;
                try {
                    shown = presenter.isDeviceReady();
                } finally {
                    ConnectAnalytics.getInstance().tracePower();
                }
                if (shown) {
                    ToastUtils.showToastResource(2131820883);
                }
                v.performHapticFeedback(1);
                break;
            }
            // Both the storage check and the overlay check must pass before volumeUp. Each one
            // shows its own prompt and returns early, with no haptic tick.
            case R.id.btn_volume: {
                if (!checkStoragePermission()) {
                    return;
                }
                if (!ensureOverlayPermission()) {
                    return;
                }
                presenter.volumeUp();
                v.performHapticFeedback(1);
                break;
            }
            case R.id.btn_remote: {
                if (ControlModel.getInstance().getCurrentDevice().isOldPlatform()) {
                    presenter.onKeyCode(178);
                } else {
                    TvLog.logDebug(TAG, "####isNew Platform ");
                    ControlModel.getInstance().startRemote();
                }
                v.performHapticFeedback(1);
                break;
            }
            case R.id.btn_voice_stop: {
                stopVoiceSearch();
                break;
            }
            // A ready device is asked first, and its reply comes back through onVoiceReady;
            // otherwise voice search starts at once.
            case R.id.btn_voice_start: {
                if (isDeviceReady()) {
                    presenter.queryVoiceSearchState();
                } else {
                    startVoiceSearch();
                }
                v.performHapticFeedback(1);
                break;
            }
            case R.id.btn_settings: {
                if (presenter.getDevice() != null && presenter.getDevice().is9617TV()) {
                    presenter.toggleNotificationPanel();
                } else {
                    ControlModel.getInstance().disconnect();
                }
                v.performHapticFeedback(1);
                break;
            }
            case R.id.tv_search:
                OPSearchActivity.startWithText(getContext(), "", true);
                break;
            // Each tip button marks its tip as shown and refreshes, so refreshRemoteUi moves on to
            // the next tip still pending.
            case R.id.rc_first_press:
                PreferenceUtils.markVolumeTipsShown(getContext());
                PreferenceUtils.markVolumeTips130Shown(getContext());
                refreshRemoteUi();
                break;
            case R.id.rc_press_back_first:
                PreferenceUtils.markGestureBackTipsShown(getContext());
                refreshRemoteUi();
                break;
            case R.id.rc_press_capture:
                PreferenceUtils.markGifTipsShown(getContext());
                refreshRemoteUi();
                break;
            case R.id.rc_press_bluetooth:
                PreferenceUtils.markBluetoothTipsShown(getContext());
                refreshRemoteUi();
                break;
            default:
                break;
        }
    }

    /**
     * The control point must exist before onActivityCreated attaches it. The preference listener
     * is registered here and removed in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TvLog.logDebug(TAG, "onCreate " + savedInstanceState);
        remoteController = new ControlPointPresenter();
        loadPreferences();
        registerPreferenceListener();
    }

    /**
     * The cast and gamepad items are kept in fields so later connection callbacks can update them
     * without the menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!isAdded()) {
            return;
        }
        inflater.inflate(R.menu.rc_menu, menu);
        iconMenuItem = menu.findItem(R.id.action_cast);
        gamePadMenuItem = menu.findItem(R.id.action_gamepad);
        updateConnectIcon();
        updateGamePadMenu();
    }

    /**
     * The base class inflates getLayoutId(). Several fields hold views whose ids differ from the
     * field name (homeButton is btn_back, backButton is btn_voice_start, stopButton is
     * btn_settings), so match by id when wiring.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        rootView = root;
        setHasOptionsMenu(true);
        maskView = root.findViewById(R.id.mask_view);
        backLayout = root.findViewById(R.id.btn_voice_stop);
        voicePanel = root.findViewById(R.id.voice_search_layout);
        touchView = root.findViewById(R.id.remote_touch_grid);
        gestureLayout = root.findViewById(R.id.gesture_farleft);
        rcPanel = root.findViewById(R.id.rc_panel);
        rcPanelSecond = root.findViewById(R.id.rc_panel_second);
        rcPanelFirst = root.findViewById(R.id.rc_panel_first);
        rcPanelThird = root.findViewById(R.id.rc_press_third);
        overlayLayout = root.findViewById(R.id.overlay);
        playButton = root.findViewById(R.id.pause);
        leftButton = root.findViewById(R.id.left);
        rightButton = root.findViewById(R.id.right);
        connectHint = root.findViewById(R.id.layout_connect_hint);
        // After 500 ms, the hint is shown when there is no device, or when the device is neither
        // connected nor connecting; && binds tighter than ||.
        connectHint.postDelayed(new Runnable() {
            @Override
            public void run() {

                    if (presenter.getDevice() == null || !presenter.getDevice().isConnected()
                            && !presenter.getDevice().isConnectting()) {
                        connectHint.setVisibility(View.VISIBLE);
                    }

            }
        }, 500);

        titleText = root.findViewById(R.id.btn_title);
        titleText.setOnClickListener(this);
        topControls = root.findViewById(R.id.top);
        bottomControls = root.findViewById(R.id.bottom);
        switchAppLayout = root.findViewById(R.id.recent_apps_sheet);
        switchAppLayout.setMaskView(maskView);
        // Opening the app sheet asks for a fresh app list and lightens the status bar; closing it
        // reverses the status bar.
        switchAppLayout.setOnAppLayoutOpenListener(new OPSwitchAppLayout.OnAppLayoutOpenListener() {
            @Override
            public void onOpen() {
                presenter.queryAppList(true);
                setStatusBarLight(true);
            }

            @Override
            public void onClose() {
                setStatusBarLight(false);
            }
        });
        tvLogo = root.findViewById(R.id.btn_home);
        homeButton = root.findViewById(R.id.btn_back);
        googleLogo = root.findViewById(R.id.btn_google);
        backButton = root.findViewById(R.id.btn_voice_start);
        menuButton = root.findViewById(R.id.btn_menu);
        powerButton = root.findViewById(R.id.btn_remote);
        stopButton = root.findViewById(R.id.btn_settings);
        captureButton = root.findViewById(R.id.btn_volume);
        gifProgress = root.findViewById(R.id.progress);
        progressBar = root.findViewById(R.id.pd);
        hideVoiceProgress();
        LinearLayout topLayout = root.findViewById(R.id.top_layout);
        tvLogo.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        googleLogo.setOnClickListener(this);
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        powerButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        // onStop normally calls volumeDown and swaps the capture button for the progress bar until
        // onCaptureSaved or onVoiceError restores it. After an error code 143, progressRequested
        // makes it restore at once instead. The flag is cleared on every stop.
        gifProgress.setAction(new CircleProgressBar.OnProgressListener() {
            @Override
            public void onStop() {
                if (!progressRequested) {
                    presenter.volumeDown();
                }
                if (progressRequested) {
                    hideVoiceProgress();
                    captureBusy = false;
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    captureButton.setVisibility(View.GONE);
                    captureBusy = true;
                }
                progressRequested = false;
            }

            @Override
            public void onStart() {
                presenter.mediaControl();
            }
        });

        progressBar.setOnClickListener(view -> onProgressClick(view));

        backLayout.setOnClickListener(this);
        // setOnClickListener marks the view clickable even with a null listener, so taps on the
        // top layout stop there instead of reaching views beneath it.
        topLayout.setOnClickListener(null);
        root.findViewById(R.id.rc_press_bluetooth).setOnClickListener(this);
        root.findViewById(R.id.rc_first_press).setOnClickListener(this);
        root.findViewById(R.id.rc_press_back_first).setOnClickListener(this);
        root.findViewById(R.id.rc_press_capture).setOnClickListener(this);

        searchText = root.findViewById(R.id.tv_search);
        searchText.setOnClickListener(this);
        // Chosen by region here and again on each RegionQueriedEvent, since the region may be
        // known only later.
        tvLogo.setImageResource(IndianMemberHelper.getInstance().isInIndia() ?
                R.drawable.ic_tvlogo_indian : R.drawable.ic_tvlogo_global);
        menuButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                presenter.onVoiceKey(KeyEvent.KEYCODE_POWER);
                return true;
            }
        });
        tvLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    presenter.resumeCast();
                } finally {
                    ConnectAnalytics.getInstance().traceHomeLongPress();
                }
                return true;
            }
        });
        initVoiceView(root);
        // Posted so that gestureLayout has been laid out and its right and bottom edges are real.
        // On API 29 and above, with the flag set, the rectangle from the origin to those edges is
        // excluded from system back gestures.
        root.post(new Runnable() {
            @Override
            public void run() {
                if (PreferenceUtils.isSecondaryFlagSet(OPTVAssistApp.getAppContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    root.setSystemGestureExclusionRects(Collections.singletonList(new Rect(0, 0,
                            gestureLayout.getRight(), gestureLayout.getBottom())));
                }
            }
        });
        touchView.setPresenter(presenter);
        loadVectorIcons(root);
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        return root;
    }

    @Override
    public void onVolumeLevel(final int level) {
        mainHandler.post(() -> setVolumeLevel(level));
    }

    private void setVolumeLevel(int level) {
        if (volumePanel != null) {
            volumePanel.updateVolume(level);
        }
    }

    /**
     * Teardown runs in reverse of setup: panel and animation, control point, service binding,
     * EventBus, queued handler work, then the preference listener. Work posted to views rather
     * than to mainHandler is not removed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (volumePanel != null) {
            volumePanel.dismiss();
        }
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        if (remoteController != null) {
            remoteController.detachView();
            remoteController = null;
        }
        if (serviceBound) {
            getActivity().unbindService(serviceConnection);
        }
        EventBus.getDefault().unregister(OPRemoteFragment.this);
        mainHandler.removeCallbacksAndMessages(null);
        unregisterPreferenceListener();
    }

    /**
     * Hiding clears visible, so remote-state events are ignored while the fragment is hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d(TAG, "hidden is " + hidden);
        setVisibleFlag(!hidden);
    }

    /**
     * The cast item always opens the device chooser. The other items need a connection, and a
     * disconnected tap is consumed after checkConnected's dialog. The gamepad is refused with a
     * toast while presenter.hasData() is true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ConnectAnalytics.getInstance().traceMenuItemClick(item);
        if (item.getItemId() == R.id.action_cast) {
            Intent switchDeviceIntent = new Intent(getContext(), OPChangeDeviceActivity.class);
            startActivity(switchDeviceIntent);
            return true;
        }
        if (!checkConnected()) {
            return true;
        }
        if (item.getItemId() == R.id.action_gamepad) {
            if (presenter.hasData()) {
                ToastUtils.showToastResource(2131820958);
                return true;
            }
            startActivity(new Intent(getContext(), OPGameHandleActivity.class));
            ConnectAnalytics.traceGamepadClick();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        setVisibleFlag(false);
        stopVoiceSearch();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. 101 restarts voice search, 102 (storage)
        // continues to the overlay check and then volumeUp, and 103 toggles recording.
        if (requestCode == 101) {
            if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startVoiceSearch();
            } else {
                ToastUtils.showToastResource(2131820979);
            }
        } else if (requestCode == 102) {
            if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Set before the overlay check so that, if overlays are still denied, the user
                // goes straight to settings without the explaining dialog.
                permissionPending = true;
                if (ensureOverlayPermission()) {
                    presenter.volumeUp();
                }
            } else {
                ToastUtils.showToastResource(2131821056);
            }
        } else if (requestCode == 103) {
            if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                presenter.toggleRecord();
            } else {
                ToastUtils.showToastResource(2131821056);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns true only when overlays are already allowed. Otherwise it returns false after
     * showing a dialog whose button opens settings, or after opening settings directly while
     * permissionPending is set. The caller has to try again later.
     */
    public boolean ensureOverlayPermission() {
        if (Settings.canDrawOverlays(getActivity()) == false) {
            if (permissionPending) {
                openOverlaySettings();
                return false;
            } else {
                DialogUtils.createResTitledMessageDialog(getActivity(),
                        2131820944, 2131820687, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openOverlaySettings();
                            }
                        }).show();
                return false;
            }
        }
        return true;
    }

    /**
     * The package URI points the settings screen at this app; failures to start it are logged and
     * swallowed.
     */
    private void openOverlaySettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getActivity().getPackageName()));
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            TvLog.logError(TAG, "start OVERLAY PERMISSION AC ERROR: " + e);
        }
    }

    /**
     * Returning to the fragment, for example from the overlay settings, resets the pending flag,
     * so the next denial shows the dialog again.
     */
    @Override
    public void onResume() {
        super.onResume();
        permissionPending = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        TvLog.logDebug(TAG, "onStart");
        // A fragment hidden by its host stays marked invisible even after starting.
        if (!isHidden()) {
            setVisibleFlag(true);
        }
        registerRcListener();
    }

    /**
     * Installed again on each start and on each connection. Events count only while the fragment
     * is added and visible.
     */
    private void registerRcListener() {
        presenter.setListener(new RCStateListener() {
            @Override
            public void onRcState(RCStateBean rcStateBean) {
                if (isAdded()) {
                    if (visible) {
                        handleRemoteState(rcStateBean);
                    }
                }
            }

            @Override
            public void onRcError(int error) {
                TvLog.logDebug(TAG, "rc: errorCode" + error);
            }
        });
    }

    /**
     * Devices without media-session control are ignored; otherwise the state and icon are set on
     * the overlay's thread.
     */
    @Override
    public void setPlaying(boolean isPlaying) {
        if (presenter.getDevice() != null && !presenter.getDevice().isSupportMediaSessionControl()) {
            return;
        }
        overlayLayout.post(() -> setPlayingState(isPlaying));
    }

    private void setPlayingState(boolean isPlaying) {
        playing = isPlaying;
        updatePlayIcon(true, isPlaying);
    }

    /**
     * Flags are set on the calling thread; only the icon refresh is posted.
     */
    @Override
    public void onPlayStarted() {
        playing = true;
        seeking = false;
        overlayLayout.post(() -> refreshPlayStateTrue());
    }

    /**
     * True means the key was consumed. With no connection, nothing is consumed. Volume keys open
     * the panel by querying volume (volume down also queries mute) on a ready device, or send the
     * raw key otherwise. Back closes the voice panel or the app sheet first; other keys pass
     * through.
     */
    public boolean handleKeyDown(int keyCode) {
        if (!presenter.isConnected()) {
            return false;
        }
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (isDeviceReady()) {
                    if (!volumePanel.isShowing()) {
                        presenter.queryVolume(true);
                    }
                } else {
                    presenter.sendKey(KeyEvent.KEYCODE_VOLUME_UP);
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (isDeviceReady()) {
                    if (!volumePanel.isShowing()) {
                        presenter.queryVolume(true);
                        presenter.queryMute();
                    }
                } else {
                    presenter.sendKey(KeyEvent.KEYCODE_VOLUME_DOWN);
                }
                return true;
            }
        } else if (isVolumePanelShown()) {
            stopVoiceSearch();
            return true;
        } else if (switchAppLayout.isOpen()) {
            switchAppLayout.close();
            return true;
        }
        return false;
    }

    /**
     * Key-up for either volume key is consumed while connected, matching handleKeyDown, so the
     * system volume does not change.
     */
    public boolean handleKeyUp(int keyCode) {
        ConnectAnalytics.getInstance().traceVolumeAdjust(this, keyCode);
        return presenter.isConnected()
                && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
    }

    private void refreshPlayStateTrue() {
        updatePlayIcon((deviceFlags & 1) == 1, true);
    }

    /**
     * Ignored in mode 2. Mode becomes 1 even for old devices, which then return before the buttons
     * are rewired. Otherwise the play, left and right buttons are switched to the control-point
     * actions.
     */
    @Override
    public void showLoading() {
        if (mode == 2) {
            return;
        }
        mode = 1;
        if (presenter.getDevice() != null && !presenter.getDevice().isSupportMediaSessionControl()) {
            TvLog.logDebug(TAG, "version is old,dlna is not support");
            return;
        }
        updatePlayIcon(false, false);
        playButton.setOnClickListener(view -> onPauseToggle(view));
        leftButton.setImageResource(R.drawable.media_rew);
        rightButton.setImageResource(R.drawable.media_fwd);
        leftButton.setOnClickListener(view -> seekBackward(view));
        rightButton.setOnClickListener(view -> seekForward(view));
        scheduleOverlayShow();
    }

    @Override
    public void onSwitchingApps() {
        mode = 2;
        scheduleOverlayShow();
    }

    /**
     * An empty list changes nothing. The adapter is built once from the first list; later calls
     * only notify it, and the new result list is not handed to it here. isFirst tells the sheet
     * whether the adapter is new.
     */
    @Override
    public void onAppListLoaded(List<AppInfo> result) {
        TvLog.logDebug(TAG, "onAppResult:" + result.size());
        if (result.size() > 0) {
            boolean isFirst = false;
            if (appAdapter == null) {
                appAdapter = new AppListAdapter(getActivity(), result, new AppListAdapter.
                        AppClickListener() {
                    @Override
                    public void onAppClick(AppInfo appInfo) {
                        ConnectAnalytics.getInstance().traceSwitchApp(appInfo);
                        TvLog.logDebug(TAG, "click:" + appInfo);
                        // Picking an app sends its package name through presenter.sendText, then
                        // closes the sheet.
                        presenter.sendText(appInfo.getPackageName());
                        if (switchAppLayout != null) {
                            switchAppLayout.close();
                        }
                    }

                    // The icon is requested from Glide with a StringKey holding the package name;
                    // nothing loads once the fragment is detached.
                    @Override
                    public void loadIcon(ImageView imageView, AppInfo appInfo) {
                        RequestOptions option = new RequestOptions().centerCrop();
                        StringKey key = new StringKey();
                        key.setKey(appInfo.getPackageName());
                        if (getActivity() != null)
                            Glide.with(getActivity())
                                    .load(key)
                                    .apply(option)
                                    .into(imageView);
                    }
                });
                isFirst = true;
            } else {
                appAdapter.notifyDataSetChanged();
            }
            if (switchAppLayout != null) {
                TvLog.logDebug(TAG, "setAdapter: " + isFirst);
                switchAppLayout.setAdapter(appAdapter, isFirst);
            }
            refreshRemoteUi();
        }
    }

    /**
     * Clears seeking so the next seek step starts from this reported position.
     */
    @Override
    public void onProgressUpdate(int position) {
        seeking = false;
        currentPosition = position;
        boolean canPause = (deviceFlags & 1) == 1;
        overlayLayout.post(() -> refreshPlayStateFlag(canPause));
    }

    private void refreshPlayStateFlag(boolean canPlayPlay) {
        updatePlayIcon(canPlayPlay, playing);
    }

    @Override
    public void onProgressTick(long tick) {

    }

    /**
     * Acts only in mode 1 on devices with media-session control, and always shows the enabled,
     * playing icon.
     */
    @Override
    public void updateProgress(int position, int maxValue) {
        if (presenter.getDevice() != null && !presenter.getDevice().isSupportMediaSessionControl()) {
            return;
        }
        if (mode == 1) {
            maxPosition = maxValue;
            currentPosition = position;
            seeking = false;
            updatePlayIcon(true, true);
        }
    }

    @Override
    public void onPlayStopped() {
        playing = false;
        seeking = false;
        overlayLayout.post(() -> refreshPlayState());
    }

    /**
     * A non-positive maximum becomes Integer.MAX_VALUE, so forward steps are not capped (0 never
     * blocks). The posted update receives the original maxProgress.
     */
    @Override
    public void onMediaInfo(int flags, int maxProgress, final String name) {
        maxPosition = maxProgress;
        if (maxPosition <= 0) {
            maxPosition = Integer.MAX_VALUE;
        }
        deviceName = name;
        deviceFlags = flags;
        overlayLayout.post(() -> applyDeviceFlags(flags, maxProgress, name));
    }

    /**
     * The app list is queried now and again 100 ms later, after the sheet hint is dismissed. The
     * btn_google view then shows a global logo with no long press when isGoogleTV() is true;
     * otherwise it gets the menu icon and a long press that disconnects.
     */
    @Override
    public void onDeviceConnected(OPTVDevice device) {
        TvLog.logDebug(TAG, "onConnectSuccess");
            if (isDeviceReady()) {
                initVolumePanel();
            }
            presenter.queryAppList(false);
            switchAppLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchAppLayout.dismissHint();
                    if (presenter !=null) {
                        presenter.queryAppList(false);
                    }
                }
            }, 100);
        connectHint.setVisibility(View.GONE);
        updateGamePadMenu();
        updateConnectIcon();
        bindCaptureListeners();
        refreshRemoteUi();
        registerRcListener();
        if (presenter != null && presenter.getDevice() != null && presenter.getDevice().isGoogleTV()) {
            if (googleLogo != null) {
                googleLogo.setImageResource(R.drawable.ic_tvlogo_global);
                googleLogo.setOnLongClickListener(null);
            }
        } else {
            if (googleLogo != null) {
                googleLogo.setImageResource(R.drawable.ic_menu_vector);
                googleLogo.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        try {
                            presenter.disconnect();
                        } finally {
                            ConnectAnalytics.getInstance().traceMenuLongPress();
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Does nothing until the menu exists; the gamepad item is enabled and visible only for devices
     * that support it.
     */
    private void updateGamePadMenu() {
        if (gamePadMenuItem == null) {
            return;
        }
        if (presenter != null && presenter.getDevice() != null && presenter.getDevice().isSupportGamePad()) {
            gamePadMenuItem.setEnabled(true);
            gamePadMenuItem.setVisible(true);
        } else {
            gamePadMenuItem.setEnabled(false);
            gamePadMenuItem.setVisible(false);
        }
    }

    /**
     * With GIF capture support, a long press starts the progress ring once both permission checks
     * pass. While capturing, moves are consumed, and any other touch action ends the capture, then
     * returns false so normal handling continues. Without support, both listeners are removed.
     */
    private void bindCaptureListeners() {
        if (captureButton == null) {
            return;
        }
        if (presenter != null && presenter.getDevice() != null && presenter.getDevice().isSupportCaptureGif()) {
            captureButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    if (!checkStoragePermission()) {
                        return true;
                    }
                    if (!ensureOverlayPermission()) {
                        return true;
                    }
                    Log.d(TAG, "press start");
                    capturing = true;
                    gifProgress.start();
                    ConnectAnalytics.traceConnectControl16();
                    return true;
                }
            });
            captureButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (capturing) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                            return true;
                        } else {
                            capturing = false;
                            gifProgress.stop();
                            Log.d(TAG, "press end");
                        }
                    }
                    return false;
                }
            });
        } else {
            captureButton.setOnLongClickListener(null);
            captureButton.setOnTouchListener(null);
        }
    }

    /**
     * Returns true when storage write access is granted. Otherwise it shows an explaining dialog
     * whose button requests write and read access as request 102, and returns false at once.
     */
    public boolean checkStoragePermission() {
        boolean isHave = true;
        if (getActivity().checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            View storageView = LayoutInflater.from(getContext()).inflate(R.layout.layout_storge_tips, null);
            DialogUtils.createViewDialog(getActivity(), 2131820944, storageView, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
                }
            }).show();
            isHave = false;
        }
        return isHave;
    }

    @Override
    public void onDisconnected() {
        showConnectLost();
    }

    /**
     * Resets the title and cast icon, hides the overlay and gives the btn_google view the long
     * press that disconnects.
     */
    @Override
    public void onDeviceWait() {
        TvLog.logDebug(TAG, "onDeviceWait");
        if (getActivity() instanceof OPRemoteActivity) {
            ((OPRemoteActivity) getActivity()).setTitle(2131820894);
        }
        if (iconMenuItem != null) {
            iconMenuItem.setIcon(R.drawable.ic_cast);
        }
        showConnectLost();
        if (googleLogo != null) {
            googleLogo.setImageResource(R.drawable.ic_menu_vector);
            googleLogo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        presenter.disconnect();
                    } finally {
                        ConnectAnalytics.getInstance().traceMenuLongPress();
                    }

                    return true;
                }
            });
        }
    }

    /**
     * While resumed, code 1 shows the disconnect dialog and code 0 the switch-device dialog; other
     * codes only refresh the icon. When not resumed, the host activity is closed.
     */
    public void onDisconnectedByTv(int code) {
        TvLog.logDebug(TAG, "onDisConnectByTV");
        if (isResumed()) {
            updateConnectIcon();
            // code {0,1}
            if (code == 1) {
                showDisconnectDialog();
            } else if (code == 0) {
                showSwitchDeviceDialog();
            }
        } else {
            getActivity().finish();
        }
    }

    private void applyDeviceFlags(int flags, int maxProgress, String name) {
        updateRemoteButtons(flags, maxProgress, name);
    }

    @Override
    public void onErrorCode(int code) {
        progressBar.post(() -> onVoiceError(code));
    }

    /**
     * Code 143 marks progressRequested and stops the ring, so the onStop reported afterwards
     * restores the button instead of calling volumeDown. Every code ends with the capture button
     * back in place.
     */
    private void onVoiceError(int code) {
        if (code == 143) {
            ToastUtils.showToastResource(2131820737);
            progressRequested = true;
            capturing = false;
            if (gifProgress != null) {
                gifProgress.stop();
            }
        } else {
            ToastUtils.showToastResource(2131820738);
        }
        progressBar.setVisibility(View.GONE);
        captureButton.setVisibility(View.VISIBLE);
        captureBusy = false;
    }

    @Override
    public void setSearchVisible(boolean visible) {
        if (visible) {
            searchText.setVisibility(View.VISIBLE);
        } else {
            searchText.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves mode 1, so seek and play toggling stop acting, then shows a toast; other modes are
     * kept.
     */
    @Override
    public void onStopped() {
        if (mode == 1) {
            mode = 0;
        }
        ToastUtils.showToastResource(2131820947);
    }

    @Override
    public void onReset() {
        if (mode == 1) {
            mode = 0;
        }
        ToastUtils.showToastResource(2131820947);
    }

    private void onProgressClick(View view) {
        if (captureBusy) {
            ToastUtils.showToastResource(2131820739);
        }
    }

    /**
     * While playing, calls presenter.powerOn, otherwise presenter.powerOff. playing itself is left
     * for the presenter callbacks to update.
     */
    private void onPlayClick(View view) {
        if (playing) {
            presenter.powerOn();
        } else {
            presenter.powerOff();
        }
        performHaptic();
        ConnectAnalytics.traceConnectControl14();
    }

    /**
     * Only in mode 1: while playing, calls goNext and clears playing; otherwise calls play and
     * sets it. The icon is not refreshed here.
     */
    private void onPauseToggle(View view) {
        if (mode == 1) {
            if (remoteController != null) {
                if (playing) {
                    remoteController.goNext();
                    playing = false;
                } else {
                    remoteController.play();
                    playing = true;
                }
            }
            performHaptic();
            ConnectAnalytics.traceConnectControl14();
        }
    }

    public void setVisibleFlag(boolean visible) {
        this.visible = visible;
    }

    /**
     * Fades two child views of the bottom controls, on hardware layers, from alpha 1 to 0 over 750
     * ms with 3 reversing repeats after a 1000 ms delay. Four passes (1→0→1→0→1) take 3000 ms and
     * end fully opaque.
     */
    private void startPulseAnimation() {
        final View top = bottomControls.findViewById(2131296528);
        final View bottom = bottomControls.findViewById(2131296529);
        top.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        bottom.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        pulseAnimator = ValueAnimator.ofFloat(1f, 0f);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                top.setAlpha((Float) valueAnimator.getAnimatedValue());
                bottom.setAlpha((Float) valueAnimator.getAnimatedValue());
            }
        });

        pulseAnimator.setInterpolator(new PathInterpolator(0.3f, 0f, 0.6f, 1));
        pulseAnimator.setDuration(750);
        pulseAnimator.setRepeatCount(3);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setStartDelay(1000);
        pulseAnimator.start();
    }

    /**
     * Applied directly on the main thread, otherwise posted through maskView; skipped while the
     * volume panel does not exist.
     */
    @Override
    public void setVolumeIcon(boolean mute) {
        final int imageRes = mute ? R.drawable.ic_voice_mute : R.drawable.ic_voice;
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (null != volumePanel) {
                volumePanel.setIcon(imageRes);
            }
        } else {
            maskView.post(new Runnable() {
                @Override
                public void run() {
                    if (volumePanel != null) {
                        volumePanel.setIcon(imageRes);
                    }
                }
            });
        }
    }

    /**
     * Names in isMediaAppPackage's list leave the overlay alone; other names show or hide it with
     * the reported visibility.
     */
    @Override
    public void onVisibilityChanged(boolean shown) {
        if (!isMediaAppPackage(deviceName)) {
            if (shown) {
                scheduleOverlayShow();
            } else {
                showConnectLost();
            }
        }
    }

    @Override
    public void onVolumePanelUpdate(boolean show, int volume) {
        mainHandler.post(() -> updateVolumePanel(show, volume));
    }

    /**
     * Opens the panel only when asked to show and not already showing, setting the starting volume
     * before show().
     */
    private void updateVolumePanel(boolean show, int volume) {
        if (volumePanel != null && show && !volumePanel.isShowing()) {
            volumePanel.setInitialVolume(volume);
            volumePanel.show();
        }
    }

    @Override
    public void showTitle(String title) {
        if (getActivity() instanceof OPRemoteActivity) {
            ((OPRemoteActivity) getActivity()).setTitleText2(getString(2131820905));
        }
    }

    /**
     * Delivered on the main thread by EventBus once the region lookup finishes, so the logo can be
     * changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountryCodeEvent(NetworkUtil.RegionQueriedEvent event) {
        TvLog.logDebug(TAG, "onCountryCodeEvent");
        tvLogo.setImageResource(IndianMemberHelper.getInstance().isInIndia() ?
                R.drawable.ic_tvlogo_indian : R.drawable.ic_tvlogo_global);
    }

    /**
     * Restores the capture button in place of the progress bar and clears captureBusy.
     */
    private void hideVoiceProgress() {
        progressBar.setVisibility(View.GONE);
        captureButton.setVisibility(View.VISIBLE);
        captureBusy = false;
    }

    @Override
    public void onCaptureSaved(File file) {
        captureButton.post(() -> hideVoiceProgress());
    }

    @Override
    protected ControlDevPresenter createPresenter() {
        return new ControlDevPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_remote;
    }

    /**
     * A busy device gets a toast; otherwise voice search starts, including its audio permission
     * check.
     */
    @Override
    public void onVoiceReady(boolean busy) {
        if (busy) {
            ToastUtils.showToastResource(2131821130);
        } else {
            startVoiceSearch();
        }
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadEnd() {
    }

    @Override
    public void onCleared() {
    }

    @Override
    public void onTimeout() {

    }
}
