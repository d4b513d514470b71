/*
 * Singleton that mirrors the phone screen to the current TV through the bound ARSSource service.
 * init binds the service; requestProjection asks for screen-capture permission through the
 * attached fragment; onActivityResult passes the granted MediaProjection to the service and calls
 * startMirror. startMirror picks the device address and starts mirroring with a StateCallback that
 * sets the mirroring flag, shows failure toasts and records analytics. stopMirror releases the
 * projection, stops MediaProjectService and notifies the fragment. attachFragment must run before
 * requestProjection, startMirror or stopMirror, because each of them dereferences fragmentRef.
 */
package com.ixlalor.optvassistant.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.ars.source.ARSSource;
import com.heytap.ars.source.SourceControl;
import com.heytap.ars.source.StateCallback;
import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.bean.CastingChangeEvent;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.service.MediaProjectService;
import com.ixlalor.optvassistant.ui.fragment.OPToolBoxFragment;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.tv.util.TvLog;

import java.lang.ref.WeakReference;

/**
 * 同屏工具类
 */

public class MirrorManager {

    /**
     * The binder is cast straight to SourceControl. Until it connects, mirrorService stays null
     * and startMirror does nothing in its start branch.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("MultiCast", "IARSMirror Service Connected");
            mirrorService = (SourceControl) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("MultiCast", "IARSMirror Service DisConnected");
            mirrorService = null;
        }
    };
    /**
     * Weak, so this singleton does not keep the fragment alive. The fragment is cast to
     * MirrorUiCallback and StateCallback, so it must implement them.
     */
    private WeakReference<OPToolBoxFragment> fragmentRef;
    private SourceControl mirrorService = null;
    private MediaProjectionManager projectionManager;
    private MediaProjection projection;
    /**
     * Set only when the service reports state 1 or 4, and cleared by stopMirror. startMirror uses
     * it to choose between starting and stopping.
     */
    private boolean mirroring = false;
    /**
     * Set once permission is granted, so requestProjection can skip the system dialog.
     * ProjectionCallback.onStop clears it.
     */
    private boolean projectionGranted = false;
    /**
     * Uptime in milliseconds when mirroring succeeded; 0 means no timed session is running.
     */
    private long mirrorStartTime = 0L;

    private MirrorManager() {
    }

    public static MirrorManager getInstance() {
        return MirrorManagerHolder.INSTANCE;
    }

    private void bindMirrorService(Context context) {
        Intent intent = new Intent(context, ARSSource.class);
        Log.i("MultiCast", "bindMutiCastService");
        // On Android O and later a background start must use startForegroundService. Starting the
        // service as well as binding it keeps it running apart from the binding.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("MultiCast", "startForegroundService ARSServer");
            context.startForegroundService(intent);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            context.startService(intent);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Works as a toggle: when not mirroring it starts a session, otherwise it stops the service's
     * mirror and resets local state.
     */
    public void startMirror() {
        if (!mirroring) {
            ControlModel.getInstance().resumeRemote();

            if (mirrorService != null) {
                // Assumes a current device is set; a null device would throw on the next line.
                OPTVDevice device = ControlModel.getInstance().getCurrentDevice();
                String ip;
                // Uses the P2P address for P2P devices and the LAN address otherwise. Devices
                // below version 600 fall back to the LAN address when the chosen one is empty.
                // Example: version 520 with an empty P2P address uses getIp(), while version 600
                // keeps the empty address.
                if (device.isP2pDevice()) {
                    ip = device.getP2pIp();
                } else {
                    ip = device.getIp();
                }
                if (device.getVersionCode() < 600 && TextUtils.isEmpty(ip)) {
                    ip = device.getIp();
                }
                TvLog.logDebug("MultiCast", "startMirror,p2p:" + device.isP2pDevice());
                TvLog.logIfDebug("MultiCast", "startMirror,device:" + device);
                // The fragment is told that mirroring started before the service is asked to
                // start.
                if (fragmentRef.get() != null) {
                    ((MirrorUiCallback) fragmentRef.get()).onMirrorStart();
                }
                mirrorService.startMirror(ip, new StateCallback() {
                    @Override
                    public void onState(int state) {
                        TvLog.logDebug("MultiCast", "IStatusCallback status: " + state);
                        // Every state is forwarded to the fragment before the local handling
                        // below.
                        if (fragmentRef.get() != null) {
                            ((StateCallback) fragmentRef.get()).onState(state);
                        }
                        switch (state) {
                            // States 1 and 4 both count as success and mark the session as
                            // mirroring.
                            case 1:
                            case 4:
                                Log.d("MultiCast", "STATUS_SUCCESS");
                                mirroring = true;
                                ConnectAnalytics.traceMulticastResult(true);
                                break;
                            case -2:
                                Log.d("MultiCast", "STATUS_FAIL_TIME_OUT");
                                ToastUtils.showToastResource(R.string.op_hint_cast_timeout);
                                stopMirror();
                                ConnectAnalytics.traceMulticastResult(false);
                                break;
                            // State 3 only logs and records a failure; unlike the other failure
                            // states it does not call stopMirror.
                            case 3:
                                Log.d("MultiCast", "The current refresh rate of the screen is too high");
                                ConnectAnalytics.traceMulticastResult(false);
                                break;
                            case -1:
                                Log.d("MultiCast", "STATUS_FAIL_EXCEED");
                                ToastUtils.showToastResource(R.string.op_hint_connected_too_many);
                                stopMirror();
                                ConnectAnalytics.traceMulticastResult(false);
                                break;
                            case -6:
                                Log.d("MultiCast", "STATUS_NOT_SUPPORTED");
                                ToastUtils.showToastResource(R.string.op_hint_not_supported);
                                stopMirror();
                                break;
                            case -4:
                                Log.d("MultiCast", "unknown error");
                                ToastUtils.showToastResource(R.string.op_hint_cast_failed);
                                stopMirror();
                                ConnectAnalytics.traceMulticastResult(false);
                                break;
                            case 8:
                                Log.d("MultiCast", "STATUS_STOPPED");
                                ToastUtils.showToastResource(R.string.op_hint_cast_end);
                                stopMirror();
                                break;
                            default:

                        }
                        // A success state stamps the start time, and state 8 reports the elapsed
                        // seconds. Example: start at 10000 ms and stop at 75500 ms gives 65500 /
                        // 1000 = 65.
                        if (state == 4 ||
                                state == 1) {
                            mirrorStartTime = SystemClock.uptimeMillis();
                            Log.d("MultiCast", "startMirrorTime:" + mirrorStartTime);
                        } else if (state == 8 && mirrorStartTime != 0L) {
                            int duration = (int) (SystemClock.uptimeMillis() - mirrorStartTime) / 1000;
                            Log.d("MultiCast", "duration:" + duration);
                            ConnectAnalytics.traceMulticastDuration(duration);
                            mirrorStartTime = 0L;
                        }
                    }
                });
            }
        } else {
            // The service is told to stop first, then local state is reset and the fragment is
            // notified.
            if (mirrorService != null) {
                TvLog.logDebug("MultiCast", "stopMirror");
                mirrorService.stopMirror();
            }
            stopMirror();
        }
    }

    public void init(Context context) {
        // Binds only while no service is connected.
        if (mirrorService == null) {
            TvLog.logIfDebug("MultiCast", "init");
            bindMirrorService(context);
        }
    }

    public boolean isMirroring() {
        return mirroring;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 639643: screen capture permission request
        if (639643 == requestCode && resultCode == Activity.RESULT_OK) {
            projection = projectionManager.getMediaProjection(resultCode, data);
            // When the system ends the projection, the callback clears projectionGranted, so the
            // next request shows the permission dialog again.
            projection.registerCallback(new ProjectionCallback(), null);
            // If the service is not connected, the projection is not handed over and startMirror's
            // start branch also does nothing.
            if (mirrorService != null) {
                mirrorService.setProjection(projection);
            }
            projectionGranted = true;
            startMirror();
        }
        // Declining permission runs stopMirror, which stops the MediaProjectService started by
        // requestProjection and notifies the fragment.
        if (639643 == requestCode && resultCode == Activity.RESULT_CANCELED) {
            TvLog.logDebug("MultiCast", "=====PROJECTION CANCELED");
            stopMirror();
        }
    }

    public void onCastingChanged(CastingChangeEvent event) {
        TvLog.logDebug("MultiCast", "onCastingChangeEvent, enabled=" + event.enabled);
        // Reacts only when casting is turned off while a mirror session is active.
        if (!event.enabled && isMirroring()) {
            if (mirrorService != null) {
                Log.i("MultiCast", "stopMirror");
                mirrorService.stopMirror();
            }
            stopMirror();
        }
    }

    public void attachFragment(OPToolBoxFragment fragment) {
        this.fragmentRef = new WeakReference(fragment);
    }

    public void requestProjection() {

        if (fragmentRef.get() == null) {
            TvLog.logIfDebug("MultiCast", "fragment is null");
            return;
        }
        Activity activity = fragmentRef.get().getActivity();
        // The first request shows the system capture dialog, and the 639643 result returns through
        // onActivityResult. MediaProjectService is started at the same time.
        if (!projectionGranted) {
            projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            final Intent permissionIntent = projectionManager.createScreenCaptureIntent();
            this.fragmentRef.get().startActivityForResult(permissionIntent, 639643);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(new Intent(activity, MediaProjectService.class));
            } else {
                activity.startService(new Intent(activity, MediaProjectService.class));
            }
        } else {
            // Permission is still held from an earlier grant, so mirroring starts without the
            // dialog.
            startMirror();
        }
    }

    public void stopMirror() {
        // MediaProjection.stop fires ProjectionCallback.onStop, which clears projectionGranted.
        if (projection != null) {
            projection.stop();
            projection = null;
        }
        // Resets local state only. Callers that need the service to stop call
        // mirrorService.stopMirror first, as startMirror and onCastingChanged do.
        mirroring = false;
        Context context = OPTVAssistApp.getAppContext();
        context.stopService(new Intent(context, MediaProjectService.class));

        if (fragmentRef.get() == null) {
            TvLog.logIfDebug("MultiCast", "fragment is null");
            return;
        }
        ((MirrorUiCallback) fragmentRef.get()).onMirrorStopped();
    }

    /**
     * Inner, not static, so it can clear the manager's projectionGranted field.
     */
    class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            super.onStop();
            Log.d("MultiCast", "media projection stop...");
            projectionGranted = false;
        }
    }

    private static final class MirrorManagerHolder {
        /**
         * Holder idiom: the instance is created on the first getInstance call, under the JVM's
         * class-initialization lock.
         */
        static final MirrorManager INSTANCE = new MirrorManager();
    }

    /**
     * Implemented by the fragment: it receives every service state plus the start and stop
     * notices.
     */
    public interface MirrorUiCallback extends StateCallback {

        void onMirrorStart();

        void onMirrorStopped();

    }
}
