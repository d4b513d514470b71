/*
 * Drives the screen that searches for TVs, lists them and connects to a chosen one, acting as the
 * FindDeviceView that FindDevicePresenter calls back into. Results flow from the presenter's
 * device list into DeviceListAdapter, and a tap goes through onDeviceClicked to a direct presenter
 * connect, a BLE connect, or a Bluetooth-permission path that calls openTvByBle. Permission and
 * settings results return through request codes 2, 109, 4, 1 and 3. The connecting flag and
 * connectingDialog are shared by every connect path, and a Wi-Fi connect event starts a timer that
 * connects pendingDevice once it appears.
 */
package com.ixlalor.optvassistant.ui.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.lib.app.OPAlertDialog;
import com.ixlalor.lib.widget.OPProgressBar;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.adapter.DeviceListAdapter;
import com.ixlalor.optvassistant.base.BaseFragment;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.FindDeviceView;
import com.ixlalor.optvassistant.manager.TvCastClient;
import com.ixlalor.optvassistant.manager.AnalyticsHelper;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.state.TvControl;
import com.ixlalor.optvassistant.ui.presenter.FindDevicePresenter;
import com.ixlalor.optvassistant.utils.DialogUtils;
import com.ixlalor.optvassistant.utils.IndianMemberHelper;
import com.ixlalor.optvassistant.utils.NetworkUtil;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.optvassistant.utils.WrapContentLinearLayoutManager;
import com.ixlalor.optvassistant.widget.OPDeviceDataView;
import com.ixlalor.tv.util.TvLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OPFindDeviceFragment extends BaseFragment<FindDeviceView, FindDevicePresenter> implements FindDeviceView, View.OnClickListener {
    public static OPAlertDialog alertDialog = null;
    /**
     * Device waiting to be connected after Wi-Fi or hotspot pairing; package-private so both
     * choice listeners can set it, polled by the match timer and cleared when it connects or the
     * timer runs out.
     */
    OPTVDevice pendingDevice;
    private DeviceListAdapter adapter;
    private OPAlertDialog connectingDialog;
    private RecyclerView deviceList;
    private View oafButton;
    private View emptyView;
    private ImageView refreshButton;
    private View loadingView;
    private ImageView radarImage;
    private TextView statusText;
    private TextView hintText;
    private AnimatorSet searchAnimator;
    /**
     * Suffixes cycled by the search animation; index 2 ("...") is the longest and is used to size
     * the status label.
     */
    private String[] dots = {".", "..", "...", ""};
    /**
     * Holds delayed UI work; onWifiStateChangeEvent and onDestroy remove every callback posted to
     * it, including pending Wi-Fi checks and message updates.
     */
    private Handler handler = new Handler();
    private CountDownTimer matchTimer;
    private BluetoothStateReceiver bluetoothReceiver;
    private OPProgressBar progressBar;
    /**
     * Set only while a direct connect from onDeviceClicked is in flight, so further taps are
     * refused; cleared by onConnectSuccess, onConnectTimeout and onConnectFinished.
     */
    private boolean connecting;
    /**
     * Row whose device waits on Bluetooth permissions; checkPendingDevice reads it once the
     * request-code-4 result arrives, or at once when no request is needed.
     */
    private OPDeviceDataView pendingView;

    /**
     * Asks the presenter to open the stored row's TV over BLE and shows the Bluetooth-off toast
     * when openTvByBle returns true; with no stored row it only logs.
     */
    private void checkPendingDevice() {
        if (pendingView != null) {
            if (presenter.openTvByBle(pendingView.getDeviceInfo())) {
                ToastUtils.showToastResource(R.string.bluetooth_close);
            }
        } else {
            TvLog.logDebug("OPFindDeviceFragment", "data view is null");
        }
    }
    /**
     * Runtime Bluetooth permissions that exist from Android 12 (API 31); both Bluetooth paths
     * check them only on that version or later.
     */
    private final String[] bluetoothPermissions = {
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE
    };
    /**
     * Entry for tapped devices that are not searchable. Devices under OTA3 and a disabled BLE
     * adapter stop here with a toast; otherwise the row is stored and handled at once before
     * Android 12 or when all three permissions are held. Missing permissions are asked for after
     * an explanation dialog, with result code 4.
     */
    private void requestBluetoothPermissionsAndConnect(OPDeviceDataView view) {
        if (view.getDeviceInfo().isUnderOTA3()) {
            ToastUtils.showToastResource(R.string.ota_not_discover);
            return;
        }
        if (!presenter.isBleEnabled()) {
            ToastUtils.showToastResource(R.string.bluetooth_close);
            return;
        }
        pendingView = view;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            checkPendingDevice();
            return;
        }
        List<String> permissions = new ArrayList<>();
        for (String permission : bluetoothPermissions) {
            if (getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }
        if (permissions.isEmpty()) {
            checkPendingDevice();
        } else {
            DialogUtils.showTitledOkDialog(getContext(), (dialog, which) -> requestBluetoothPermissionsFromDialog(permissions, dialog, which), (dialog, which) -> { });
        }
    }
    /**
     * Cancels only a running animator; cancelling also fires onAnimationEnd, which restores the
     * label width and radar opacity.
     */
    private void stopSearchAnimation() {
        if (searchAnimator != null && searchAnimator.isRunning()) {
            searchAnimator.cancel();
        }
    }
    /**
     * Starts the OAF search after three gates: Android 10 (Q) or later and the India area check
     * each fall back to a normal refresh when they fail, while Bluetooth being off returns to the
     * idle screen instead.
     */
    private void startOafSearch() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            TvLog.logError("OPFindDeviceFragment", "ANDROID VERSION UNDER Q,NOT SUPPORT OAF CONNECT");
            refreshDevices();
            return;
        }

        if (!IndianMemberHelper.getInstance().isInIndia()) {
            TvLog.logError("OPFindDeviceFragment", "AREA NOT IN INDIA OR CHINA,NOT SUPPORT OAF CONNECT");
            refreshDevices();
            return;
        }

        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            resetToIdle();
            ToastUtils.showToastResource(R.string.bluetooth_close);
            return;
        }
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
        };
        // Granted permissions go to onPermissionGranted immediately, so with everything granted
        // the search starts from there: before Android 12 through ACCESS_FINE_LOCATION when
        // location is on, from Android 12 through BLUETOOTH_CONNECT. Missing ones are collected
        // for a single request.
        List<String> requestingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
            } else {
                requestingPermissions.add(permission);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            TvLog.logDebug("OPFindDeviceFragment", "Android version is 12 or above, need request bluetooth permission");
            for (String permission : bluetoothPermissions) {
                if (getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    TvLog.logDebug("OPFindDeviceFragment", "granted blue: " + permission);
                    onPermissionGranted(permission);
                } else {
                    TvLog.logDebug("OPFindDeviceFragment", "not granted blue: " + permission);
                    requestingPermissions.add(permission);
                }
            }
        }
        // Nothing is requested when the list is empty. Otherwise the result returns with code 109
        // on Android 12 and later and 2 below; both codes are handled identically in
        // onRequestPermissionsResult. The isAdded check keeps a detached fragment from requesting,
        // and declining the dialog resets to idle.
        if (!requestingPermissions.isEmpty()) {
            permissions = requestingPermissions.toArray(new String[requestingPermissions.size()]);
            final String[] finalPermissions = permissions;
            DialogUtils.showTitledOkDialog(getContext(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isAdded()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            TvLog.logDebug("OPFindDeviceFragment", "android 12 need request bluetooth permission");
                            requestPermissions(finalPermissions, 109);
                        } else {
                            requestPermissions(finalPermissions, 2);
                        }
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resetToIdle();
                }
            });
        }
    }
    /**
     * Five seconds after Wi-Fi is switched on for pairing, if Wi-Fi is enabled but still not
     * connected, closes the pairing dialog and shows the hotspot-not-supported toast. A Wi-Fi
     * connect event removes this callback before it can run.
     */
    final void checkWifiAfterDelay() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.getInstance().isWifiEnabled()
                        && !NetworkUtil.getInstance().isWifiConnected(getContext())) {
                    if (connectingDialog.isShowing()) {
                        connectingDialog.dismiss();
                    }
                    ToastUtils.showToastResource(R.string.soft_ap_not_supported);
                }

            }
        }, 5000);
    }
    /**
     * Routes a tapped row: taps during a direct connect are refused, non-searchable devices take
     * the Bluetooth permission path, BLE devices go to connectDevice with a confirm prompt, and
     * everything else connects through the presenter directly.
     */
    private void onDeviceClicked(OPDeviceDataView view) {
        if (connecting) {
            ToastUtils.showToastThrottled("Tv is connecting,please try later");
            return;
        }
        final OPTVDevice device = view.getDeviceInfo();
        if (!device.isSearchable()) {
            requestBluetoothPermissionsAndConnect(view);
            return;
        }
        if (device.isBleDevice()) {
            connectDevice(device, true);
            return;
        }
        // The row is marked connecting and redrawn before the presenter call so the list shows
        // progress; the analytics event tags OAF devices with connect_type "1" and others with
        // "0".
        connecting = true;
        device.setConnectting();
        adapter.notifyDataSetChanged();
        presenter.connectDevice(device);
        Bundle bundle = new Bundle();
        bundle.putString("connect_type", device.isOafDevice() ? "1" : "0");
        AnalyticsHelper.reportEvent(getContext(), "connect_start_connect", bundle);
    }
    /**
     * Returns TvCastClient.isTvCastInstalled; onActivityCreated uses it to decide on the Bluetooth
     * receiver and connectDevice uses it as its first gate.
     */
    private boolean isWifiConnected() {
        return TvCastClient.isTvCastInstalled(getContext());
    }
    /**
     * Fills searchAnimator, which showSearching must create first; this adds the child animators
     * and listeners but does not start anything.
     */
    private void startSearchAnimation() {
        // Radar pulse: image alpha goes 255 to 150 and back every 3 s, repeating until cancelled.
        ValueAnimator alphaAnimator = ValueAnimator.ofInt(255, 150, 255);
        alphaAnimator.setDuration(3000);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                radarImage.setImageAlpha(value);
            }
        });
        // Dot cycle over 2 s: values 0 to 4 pass through index % 4, so 0 gives ".", 1 "..", 2
        // "...", 3 "" and the brief final 4 wraps back to ".".
        ValueAnimator dotAnimator = ValueAnimator.ofInt(0, 4);
        dotAnimator.setDuration(2000);
        dotAnimator.setInterpolator(new LinearInterpolator());
        dotAnimator.setRepeatCount(ValueAnimator.INFINITE);
        dotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int index = (Integer) animation.getAnimatedValue();
                statusText.setText(getString(R.string.casting_scan_device) + dots[index % dots.length]);
            }
        });
        searchAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusText.getLayoutParams();
                layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                statusText.setLayoutParams(layoutParams);
                radarImage.setImageAlpha(255);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Fix the width to the longest dotted text so the label does not jump while animating
                TextPaint paint = statusText.getPaint();
                String message = getString(R.string.casting_scan_device) + dots[2];
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusText.getLayoutParams();
                layoutParams.width = (int) paint.measureText(message);
                statusText.setLayoutParams(layoutParams);
            }
        });
        searchAnimator.playTogether(alphaAnimator, dotAnimator);
    }
    /**
     * The dialog arguments are ignored; the request uses code 4, whose result always leads to
     * checkPendingDevice.
     */
    private void requestBluetoothPermissionsFromDialog(List<String> permissions, DialogInterface dialog, int which) {
        requestPermissions(permissions.toArray(new String[permissions.size()]), 4);
    }
    @Override
    public void showSearching() {
        // Built once and reused; later calls only restart the same animator set.
        if (searchAnimator == null) {
            searchAnimator = new AnimatorSet();
            startSearchAnimation();
        }
        searchAnimator.start();
    }
    @Override
    protected FindDevicePresenter createPresenter() {
        return new FindDevicePresenter(getActivity());
    }
    /**
     * Clears the flag and closes any open dialog without searching again, unlike the fail and
     * timeout paths.
     */
    @Override
    public void onConnectSuccess() {
        ConnectAnalytics.getInstance().traceShareSuccess();
        TvLog.logDebug("OPFindDeviceFragment", "onConnectSuccess");
        connecting = false;
        if (connectingDialog != null) {
            if (connectingDialog.isShowing()) {
                connectingDialog.dismiss();
            }
        }
    }
    /**
     * Idle screen shown when nothing is found, a permission is denied or a precondition fails:
     * hides the list, loading view and spinner, shows the empty view and OAF button, and picks the
     * hint by whether Wi-Fi or hotspot is on.
     */
    @Override
    public void resetToIdle() {
        stopSearchAnimation();
        loadingView.setVisibility(View.GONE);
        deviceList.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        radarImage.setImageResource(R.drawable.logo_image);
        statusText.setText(R.string.smart_tv_not_found);
        oafButton.setVisibility(View.VISIBLE);
        hintText.setText(NetworkUtil.getInstance().isWifiOrApEnabled()
                ? R.string.oaf_hint : R.string.background_hint);
    }
    /**
     * Shares onConnectFinished with retry and reconnect, which clears the flag and restarts the
     * search.
     */
    @Override
    public void onConnectFail() {
        ConnectAnalytics.getInstance().traceShareFail();
        TvLog.logDebug("OPFindDeviceFragment", "onConnectFail");
        ToastUtils.showToastResource(R.string.connect_failed);
        onConnectFinished();
    }
    @Override
    public void showConnectingDialog() {
        connectingDialog = DialogUtils.createProgressDialog(getActivity(), false);
        connectingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (presenter != null) {
                    presenter.cancelBleConnecting();
                }
            }
        });
        connectingDialog.setMessage(getString(R.string.waiting_remote));
        connectingDialog.show();
    }
    @Override
    public void showRefreshButton() {
        stopSearchAnimation();
        progressBar.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
    }
    @Override
    public void updateConnectingMessage() {
        // Swaps the message to connecting_please_wait one second later, but only if a dialog is
        // still showing; onWifiStateChangeEvent or onDestroy can drop the callback first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (connectingDialog != null && connectingDialog.isShowing()) {
                    connectingDialog.setMessage(getString(R.string.connecting_please_wait));
                }
            }
        }, 1000);
    }
    /**
     * Used by both choice listeners: true shows the hotspot-pairing message, false the Wi-Fi one.
     * It overwrites connectingDialog, so only the newest dialog is tracked and dismissed.
     */
    public void showPairingDialog(boolean ap) {
        connectingDialog = DialogUtils.createProgressDialog(getActivity(), false);
        connectingDialog.setMessage(getString(ap ? R.string.paring_ap : R.string.paring_wifi));
        connectingDialog.show();
    }
    /**
     * Expects connectingDialog to be set; the match timer calls it after a pairing dialog has been
     * shown.
     */
    public void dismissConnectingDialog() {
        if (connectingDialog.isShowing()) {
            connectingDialog.dismiss();
        }
    }
    @Override
    public void showDeviceList() {
        // Runs on the UI thread whatever thread the presenter calls from, since it touches views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopSearchAnimation();
                loadingView.setVisibility(View.VISIBLE);
                deviceList.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                oafButton.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);

                // Skips notifying while RecyclerView is computing layout, when adapter updates are
                // not allowed, and after onDestroy has nulled the adapter.
                if (!deviceList.isComputingLayout() && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
    @Override
    public void refreshDevices() {
        if (deviceList.isShown()) {
            refreshButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        if (presenter != null) {
            presenter.getDevices().clear();
            presenter.startSearch();
        }
    }
    @Override
    public void onConnectRetry() {
        onConnectFinished();
    }
    @Override
    public void onConnectTimeout() {
        ConnectAnalytics.getInstance().traceShareFail();
        // Clears the connecting flag, dismisses and searches again.
        connecting = false;
        if (connectingDialog != null && connectingDialog.isShowing()) {
            connectingDialog.dismiss();
        }
        ToastUtils.showToastResource(R.string.connecting_timeout);
        refreshDevices();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find_device_layout_opx;
    }
    public void setupActionBar(ActionBar actionBar) {
        actionBar.show();
        actionBar.setTitle(R.string.smart_tv);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (isWifiConnected() && bluetoothReceiver == null) {
            bluetoothReceiver = new BluetoothStateReceiver();
            IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            getContext().registerReceiver(bluetoothReceiver, intentFilter);
        }
        presenter.startSearch();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TvLog.logDebug("OPFindDeviceFragment",
                "onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode);
        if (requestCode == 3) {
            refreshDevices();
        } else if (requestCode == 1) {
            if (presenter.isLocationEnabled()) {
                refreshDevices();
            } else {
                resetToIdle();
            }
        }
    }
    @Override
    public void onClick(View v) {
        // The OAF button needs Wi-Fi or hotspot on; it switches the radar and status text to
        // scanning, hides itself and starts the gated OAF search. The refresh button just
        // refreshes.
        switch (v.getId()) {
            case R.id.oaf_btn:
                if (!NetworkUtil.getInstance().isWifiOrApEnabled()) {
                    ToastUtils.showToastResource(R.string.background_hint);
                    return;
                }
                radarImage.setImageResource(R.drawable.casting_scan_bg_opx);
                statusText.setText(R.string.casting_scan_device);
                oafButton.setVisibility(View.GONE);
                startOafSearch();
                break;
            case R.id.fragment_casting_refresh:
                refreshDevices();
                break;
            default:
                break;
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the views exist; the adapter receives presenter.getDevices(), the same
        // call refreshDevices clears and the match timer polls.
        adapter = new DeviceListAdapter(getActivity(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDeviceClicked((OPDeviceDataView) v);
                    }
                }, presenter.getDevices());
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The delete item is shown only while the presenter reports a supported device connected.
        if (!isAdded()) {
            return;
        }
        inflater.inflate(R.menu.delete_bound_tv_opx, menu);
        MenuItem item = menu.findItem(R.id.delete_bound_tv);
        item.setVisible(presenter != null && presenter.isConnected() && presenter.isCurrentDeviceSupported());
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TvLog.logDebug("OPFindDeviceFragment", "onCreateView");
        // Views are looked up here, so every method that touches them assumes this has run.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        deviceList = (RecyclerView) view.findViewById(R.id.fragment_casting_device_list);
        refreshButton = (ImageView) view.findViewById(R.id.fragment_casting_refresh);
        loadingView = view.findViewById(R.id.search_loading_layout);
        radarImage = (ImageView) view.findViewById(R.id.casting_ap_bg);
        statusText = (TextView) view.findViewById(R.id.casting_ap_status_text);
        emptyView = view.findViewById(R.id.empty_view);
        oafButton = view.findViewById(R.id.oaf_btn);
        hintText = (TextView) view.findViewById(R.id.oaf_content_text);
        progressBar = (OPProgressBar) view.findViewById(R.id.casting_scanning_progress);
        oafButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        deviceList.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        deviceList.setHasFixedSize(true);
        deviceList.setAdapter(adapter);
        return view;
    }
    @Override
    public void onDestroy() {
        // Tear-down order: delayed runnables and the match timer stop first so they cannot touch
        // views, then the receiver, dialog and adapter are released. The adapter is nulled, which
        // showDeviceList and onConnectFinished check for. EventBus is unregistered last.
        super.onDestroy();
        TvLog.logDebug("OPFindDeviceFragment", "onDestroy");
        handler.removeCallbacksAndMessages(null);
        if (matchTimer != null) {
            matchTimer.cancel();
        }
        if (bluetoothReceiver != null) {
            getContext().unregisterReceiver(bluetoothReceiver);
        }
        if (connectingDialog != null && connectingDialog.isShowing()) {
            connectingDialog.dismiss();
        }
        adapter.releaseContext();
        adapter = null;
        stopSearchAnimation();
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TvLog.logDebug("OPFindDeviceFragment", "onDestroyView");
        // Cancels any OAF pairing each time the view is destroyed.
        presenter.cancelOafPairing();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.delete_bound_tv) {
            return super.onOptionsItemSelected(item);
        }
        // The delete item is always consumed; isDeviceBound only decides whether the Bluetooth-off
        // toast appears.
        if (presenter.isDeviceBound()) {
            ToastUtils.showToastResource(R.string.bluetooth_close);
        }
        return true;
    }
    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 @NonNull String[] permissions, @NonNull int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // Codes 2 and 109 dispatch each permission by its own result; an empty result array, which
        // Android delivers when the request is interrupted, does nothing. Code 4 calls
        // checkPendingDevice without reading the results.
        switch (requestCode) {
            case 2:
            case 109:
                if (results.length > 0) {
                    for (int i = 0; i < results.length; i++) {
                        if (results[i] == PackageManager.PERMISSION_GRANTED) {
                            onPermissionGranted(permissions[i]);
                        } else {
                            onPermissionDenied(permissions[i]);
                        }
                    }
                }
                break;
            case 4:
                TvLog.logDebug("OPFindDeviceFragment", "ble permission  granted");
                checkPendingDevice();
                return;
        }
    }
    /**
     * Any denied permission returns the screen to idle.
     */
    private void onPermissionDenied(String permission) {
        resetToIdle();
    }
    private void onPermissionGranted(String permission) {
        // Only fine location and BLUETOOTH_CONNECT act; coarse location and the other Bluetooth
        // permissions fall to default. Fine location with location services off asks to open
        // settings (result code 1); with them on it refreshes only before Android 12, leaving the
        // refresh to BLUETOOTH_CONNECT from 12 on.
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (!presenter.isLocationEnabled()) {
                    DialogUtils.showTitledCancelableFalseDialog(getContext(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 1);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetToIdle();
                        }
                    });
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    refreshDevices();
                }
                break;
            case Manifest.permission.BLUETOOTH_CONNECT:
                refreshDevices();
                break;
            default:
                break;
        }
    }
    /**
     * Clears the flag right away, then on the UI thread redraws rows, closes the dialog and
     * searches again.
     */
    private void onConnectFinished() {
        connecting = false;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (connectingDialog != null && connectingDialog.isShowing()) {
                    connectingDialog.dismiss();
                }
                refreshDevices();
            }
        });
    }
    // Polls the device list for the pending device and connects to it once it shows up
    private void startDeviceMatchTimer() {
        // 7 s window with 500 ms ticks, about 14 checks. A found non-BLE device connects at once.
        // A found BLE device waits until under 3 s remain, about 4 s in, by returning without
        // cancelling; at 2500 ms left, for example, the dialog closes and connectDevice runs
        // without the confirm prompt. Either way pendingDevice is cleared and the timer stops.
        matchTimer = new CountDownTimer(7000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                TvLog.logDebug("OPFindDeviceFragment", "onTick:" + millisUntilFinished);
                if (presenter == null) {
                    return;
                }
                List<OPTVDevice> devices = presenter.getDevices();
                // contains and indexOf rely on OPTVDevice equality to fetch the list's own
                // instance rather than the stored one.
                if (devices.contains(pendingDevice)) {
                    OPTVDevice device = devices.get(devices.indexOf(pendingDevice));
                    if (device.isBleDevice()) {
                        if (millisUntilFinished < 3000) {
                            dismissConnectingDialog();
                            connectDevice(device, false);
                        } else {
                            return;
                        }
                    } else {
                        dismissConnectingDialog();
                        presenter.connectDevice(device);
                    }
                    pendingDevice = null;
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Gives up quietly when the device never shows up in time.
                pendingDevice = null;
            }
        }.start();
    }
    /**
     * Shared by taps on BLE devices (needCheck true adds a confirm dialog) and the match timer
     * (false). After the isWifiConnected and BLE gates, with Wi-Fi or hotspot available BLE
     * devices connect and others get the Miracast toast; otherwise, if TvCastClient supports it, a
     * choice list hands the device to DeviceChoiceListener for pairing.
     */
    private void connectDevice(final OPTVDevice device, boolean needCheck) {
        if (!isWifiConnected()) {
            ToastUtils.showToastResource(R.string.oaf_hint);
            return;
        }
        if (!presenter.isBleEnabled()) {
            ToastUtils.showToastResource(R.string.bluetooth_close);
            return;
        }
        if (NetworkUtil.getInstance().isWifiOrApAvailable(getActivity())) {
            if (presenter.isBleDevice(device)) {
                if (needCheck) {
                    DialogUtils.createMessageDialog(getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (presenter != null) {
                                presenter.connectBleDevice(device);
                            }
                        }
                    }).show();
                } else {
                    if (presenter != null) {
                        presenter.connectBleDevice(device);
                    }
                }
            } else {
                ToastUtils.showToastResource(R.string.software_support_miracast_with_tv);
            }
            return;
        }
        if (TvCastClient.isSupported(getContext())) {
            new OPAlertDialog.Builder(getContext()).setTitle(R.string.select_choice_title)
                .setItems(R.array.oaf_device_choice, new DeviceChoiceListener(this, device))
                .setNegativeButton(android.R.string.cancel, null).show();
        } else {
            ToastUtils.showToastResource(R.string.soft_ap_not_supported);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiStateChangeEvent(TvControl.WifiStateEvent wifiEvent) {
        TvLog.logDebug("OPFindDeviceFragment", "onWifiStateChangeEvent, enabled=" + wifiEvent.connected);
        if (wifiEvent.connected) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshDevices();
                    startDeviceMatchTimer();
                }
            }, 1000);
        }
    }
    @Override
    public void onReconnect() {
        onConnectFinished();
    }
    @Override
    public void notifyDeviceChanged() {
        adapter.notifyDataSetChanged();
    }
    /**
     * Refreshes the search when Bluetooth finishes turning on or off; the in-between turning
     * states are ignored.
     */
    class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    refreshDevices();
                }
            }
        }
    }
}
