/*
 * Keeps a TvControl alive in the background and exposes it to bound clients through
 * ITVService.Stub. It also reacts to phone calls and to the screen turning on. Call-state events
 * come from PhoneStateListener below API 31 and from CallStateCallback from API 31 on. Both paths
 * run the same state machine on the shared hasCall flag: the TV is paused when a call starts and
 * sent a stop when the call ends. All of this happens only while the tertiary preference flag is
 * set. Start commands carrying "start_intent" switch listening on or off, and a screen-on
 * broadcast makes TvControl retry its connection.
 */
package com.ixlalor.optvassistant.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.util.concurrent.HandlerExecutor;
import com.ixlalor.optvassistant.state.TvControl;
import com.ixlalor.optvassistant.utils.PreferenceUtils;
import com.ixlalor.tv.util.TvLog;

public class OPTVBackgroundService extends Service {

    private TvControl tvControl;
    private TelephonyManager telephonyManager;
    private CallStateCallback telephonyCallback;

    /**
     * Set by the first RINGING or OFFHOOK event and cleared by the next IDLE. For example, RINGING
     * then OFFHOOK calls pauseTv once, and the following IDLE calls sendStop once. An IDLE with no
     * call before it does nothing.
     */
    private boolean hasCall = false;

    private void registerPhoneListener() {
        // While the preference flag is off, no listener is registered. Each callback also
        // re-checks the flag, so turning it off later silences listeners that are already
        // registered.
        if (!PreferenceUtils.isTertiaryFlagSet(getApplicationContext())) {
            TvLog.logIfDebug("OPTVBackgroundService", "switch is closed");
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        else {
            // From API 31 on, READ_PHONE_STATE must be granted at runtime; without it, the method
            // returns and no callback is registered.
            if (checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                TvLog.logIfDebug("OPTVBackgroundService", "permission denied");
                return;
            }
            // This method runs from onCreate and again on a start command with "start_intent" 1.
            // Removing the previous callback first keeps two callbacks from firing for the same
            // event.
            if (telephonyCallback != null) {
                telephonyManager.unregisterTelephonyCallback(telephonyCallback);
            }
            telephonyCallback = new CallStateCallback();
            // Call-state callbacks are delivered on the main thread.
            telephonyManager.registerTelephonyCallback(new HandlerExecutor(Looper.getMainLooper()), telephonyCallback);
            TvLog.logIfDebug("OPTVBackgroundService", "register");
        }
    }

    private void unregisterPhoneListener() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // LISTEN_NONE stops all callbacks to phoneListener.
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        else {
            if (telephonyCallback != null) {
                telephonyManager.unregisterTelephonyCallback(telephonyCallback);
                TvLog.logIfDebug("OPTVBackgroundService", "unregister");
            }
        }
    }

    /**
     * Returned from onBind. The calls map as follows: startCasting runs takeScreenshot,
     * pauseCasting runs refreshPanel, and resumeCasting runs resumePanel; clearCasting does
     * nothing. Each call first checks tvControl for null, and tvControl is created in onCreate.
     */
    private IBinder binder = new ITVService.Stub() {
        @Override
        public void startCasting() throws RemoteException {
            if (tvControl != null) {
                tvControl.takeScreenshot();
            }
        }

        @Override
        public boolean isConnected() throws RemoteException {
            // Reports false whenever no TvControl exists.
            return tvControl != null && tvControl.isConnected();
        }

        @Override
        public void pauseCasting() throws RemoteException {
            if (tvControl != null) {
                tvControl.refreshPanel();
            }
        }

        @Override
        public void resumeCasting() throws RemoteException {
            if (tvControl != null) {
                tvControl.resumePanel();
            }
        }

        @Override
        public void clearCasting() throws RemoteException {}
    };

    private PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // The flag is read again on every event, so a change to the preference takes effect
            // without registering again.
            boolean senseSwitch = PreferenceUtils.isTertiaryFlagSet(getApplicationContext());
            TvLog.logIfDebug("OPTVBackgroundService",
                "onCallStateChanged:" + state + " mHasCall:" + hasCall + " senseSwitch:"
                + senseSwitch);
            if (!senseSwitch) {
                return;
            }
            if (tvControl == null) {
                return;
            }
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (!hasCall) {
                        hasCall = true;
                        tvControl.pauseTv();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (!hasCall) {
                        hasCall = true;
                        tvControl.pauseTv();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (hasCall) {
                        hasCall = false;
                        tvControl.sendStop();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            TvLog.logDebug("OPTVBackgroundService", "mBroadcastReceiver:" + action);
            // Of all actions, only ACTION_SCREEN_ON triggers a reconnect attempt.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (tvControl == null) {
                    return;
                }
                tvControl.retryConnect();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        TvLog.logDebug("OPTVBackgroundService", "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        TvLog.logDebug("OPTVBackgroundService", "onCreate");
        super.onCreate();
        // tvControl is created before the phone listener is registered, so the first call-state
        // event already finds it non-null.
        tvControl = new TvControl(getApplicationContext());
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        registerPhoneListener();

        IntentFilter recvFilter = new IntentFilter();
        recvFilter.addAction(Intent.ACTION_SCREEN_ON);
        // ACTION_SCREEN_ON can be received only by a receiver registered at runtime, which is why
        // it is registered here rather than in the manifest.
        registerReceiver(screenReceiver, recvFilter);

        boolean hasReset = PreferenceUtils.isIntelligentSenseReset(this);
        TvLog.logIfDebug("OPTVBackgroundService","hasReset:" + hasReset);
        // A one-time reset: the first creation without the reset marker turns the tertiary flag
        // off and then records the marker. Later creations therefore keep whatever value the flag
        // has by then.
        if(!hasReset){
            TvLog.logDebug("OPTVBackgroundService","reset");
            PreferenceUtils.setTertiaryFlag(this, false);
            PreferenceUtils.markIntelligentSenseReset(this);
        }
    }

    @Override
    public void onDestroy() {
        tvControl.release();
        unregisterPhoneListener();

        unregisterReceiver(screenReceiver);

        TvLog.logDebug("OPTVBackgroundService", "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A "start_intent" of 1 registers the phone listener and 2 unregisters it. A missing
            // extra reads as 0, and any other value does nothing.
            if (intent.getIntExtra("start_intent", 0) == 1) {
                registerPhoneListener();
            }
            else if (intent.getIntExtra("start_intent", 0) == 2) {
                unregisterPhoneListener();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        TvLog.logDebug("OPTVBackgroundService", "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * The API 31 and later counterpart of phoneListener. It follows the same rules and shares
     * hasCall with it, so a call that has already been seen is not paused a second time.
     */
    private class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {

        @Override
        public void onCallStateChanged(int state) {
            if (!PreferenceUtils.isTertiaryFlagSet(getApplicationContext())) {
                TvLog.logIfDebug("OPTVBackgroundService", "switch is closed");
                return;
            }

            TvLog.logIfDebug("OPTVBackgroundService", "state:" + state);
            if (tvControl == null) {
                return;
            }
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (!hasCall) {
                        hasCall = true;
                        tvControl.pauseTv();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (!hasCall) {
                        hasCall = true;
                        tvControl.pauseTv();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (hasCall) {
                        hasCall = false;
                        tvControl.sendStop();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
