/*
 * Dispatches a shelf-card launch by its "launch_mode" extra and, in most branches, finishes
 * straight away. onCreate and onNewIntent both route the intent through handleLaunchMode, which
 * uses ShelfPresenter for connection state, going home and opening the mirror, and records
 * analytics on every call. Two modes stay open until a callback arrives: mirror_mode waits behind
 * a loading dialog that onMirrorModeEnd dismisses, and start_service waits for the bound service
 * to connect. onDestroy releases any service binding that was made.
 */
package com.ixlalor.optvassistant.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import com.ixlalor.lib.app.OPAlertDialog;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.callback.ContextProvider;
import com.ixlalor.optvassistant.manager.TvCastClient;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.service.OPTVBackgroundService;
import com.ixlalor.optvassistant.shelfcard.ShelfCardManager;
import com.ixlalor.optvassistant.ui.presenter.ShelfPresenter;
import com.ixlalor.optvassistant.utils.DialogUtils;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.tv.util.TvLog;

public class OPHandleShelfActivity extends Activity implements ContextProvider {
    private static final String TAG = OPHandleShelfActivity.class.getSimpleName();
    private ShelfPresenter presenter;
    /**
     * Loading dialog for mirror_mode; it is non-null only after that mode has run with TV cast
     * installed.
     */
    private OPAlertDialog dialog = null;
    private boolean connected = false;
    /**
     * Set after bindService succeeds, telling onDestroy that an unbind is owed.
     */
    private boolean bound = false;

    private void handleLaunchMode(Intent intent) {
        // The try/finally makes traceShelfCards run after every dispatch, including early finishes
        // and thrown exceptions.
        try {
            ConnectAnalytics.getInstance().traceLaunchMode(intent);
            String mode = intent.getStringExtra("launch_mode");
            TvLog.logDebug(TAG, "handleLaunchMode:" + mode);
            // With no mode, or while disconnected, the shelf is hidden and the activity closes.
            // open_mode is the only mode allowed through while disconnected.
            if (mode == null || (!presenter.isConnected() && !mode.equals("open_mode"))) {
                ShelfCardManager.getInstance(getApplicationContext()).hideTVShelf();
                finish();
            } else {
                if (mode.equals("screen_shot")) {
                    presenter.goHome();
                    finish();
                } else if (mode.equals("mirror_mode")) {
                    if (TvCastClient.isTvCastInstalled(getContext())) {
                        dialog = DialogUtils.createLoadingDialog(this);
                        // The dismiss listener is set before show, so any dismissal, including the
                        // one from onMirrorModeEnd, closes the activity.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                        dialog.show();
                        presenter.openMirror();
                    } else {
                        // Without the cast app, the system cast settings open instead. If that
                        // screen cannot be opened, a toast asks the user to install first, and the
                        // activity finishes either way.
                        Intent launchIntent = new Intent(Settings.ACTION_CAST_SETTINGS);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(launchIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            TvLog.logError(TAG, "ERROR STARTING CAST ACTIVITY: " + e);
                            ToastUtils.showToastResource(R.string.str_string_install_first);
                        }
                        finish();
                    }
                } else if (mode.equals("open_mode")) {
                    if (presenter.isMirrorAvailable()) {
                        ToastUtils.showToastResource(R.string.toast_string_mirror_active);
                    }
                    finish();
                } else if (mode.equals("start_service")) {
                    // The service is both started and bound. The activity finishes in
                    // onServiceConnected rather than here, so it stays open until the connection
                    // arrives. If bindService returns false, bound stays false and nothing here
                    // closes the activity.
                    try {
                        Intent service = new Intent(this, OPTVBackgroundService.class);
                        service.setPackage("com.ixlalor.optvassistant");
                        startService(service);
                        if (bindService(new Intent(this, OPTVBackgroundService.class), serviceConnection, Context.BIND_AUTO_CREATE)) {
                            bound = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        TvLog.logError(TAG, "" + e);
                        finish();
                    }
                } else if (mode.equals("control_mode")) {
                    // control_mode hands off to OPRemoteActivity. A mode string that matches none
                    // of these branches leaves this activity open.
                    Intent activity = new Intent(this, OPRemoteActivity.class);
                    activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(activity);
                    finish();
                }
            }
        } finally {
            ConnectAnalytics.getInstance().traceShelfCards(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ShelfPresenter();
        presenter.attachView(this);
        Intent intent = getIntent();
        // The presenter is created and attached first because handleLaunchMode calls it for the
        // connection check and the mode actions.
        handleLaunchMode(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
        // Unbinds whenever a bind succeeded, whether or not a connection has been reported.
        if (bound) {
            bound = false;
            unbindService(serviceConnection);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the existing instance are dispatched the same way as the first
        // launch.
        handleLaunchMode(intent);
    }

    @Override
    public Context getContext() {
        // Satisfies ContextProvider; handleLaunchMode also passes it to TvCastClient.
        return this;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TvLog.logDebug("", "onServiceConnected");
            // Finishing here ends start_service mode, and onDestroy then unbinds because bound was
            // set.
            connected = true;
            finish();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            TvLog.logDebug("", "onServiceDisconnected");
            connected = false;
        }
    };

    @Override
    public void onMirrorModeEnd() {
        TvLog.logDebug("", "onMirrorModeEnd");
        // Dismissing fires the listener set in mirror_mode, which finishes the activity; with no
        // dialog showing, nothing happens.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
