/*
 * Shows the list of found TVs, lets the user connect to one, and lets the user rename the current
 * device in place. In onCreate the adapter is built over the presenter's live device list, and
 * onActivityCreated starts the search and registers with EventBus. A tapped row goes to
 * onDeviceClicked, which either asks the presenter to connect directly or goes through
 * connectToDevice. When no Wi-Fi is connected, connectToDevice can switch to Wi-Fi or hotspot,
 * saving the chosen device in pendingDevice. The later WifiStateEvent then polls for that device
 * in waitForDeviceReconnect. The presenter reports back through the ConnectionListener methods,
 * and the shared connecting flag blocks new taps until one of those callbacks clears it.
 */
package com.ixlalor.optvassistant.ui.fragment;

import android.animation.Animator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixlalor.lib.app.OPAlertDialog;
import com.ixlalor.lib.widget.OPToast;
import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.adapter.DeviceListAdapter;
import com.ixlalor.optvassistant.base.BaseFragment;
import com.ixlalor.optvassistant.bean.CastingChangeEvent;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ConnectionListener;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.manager.TvCastClient;
import com.ixlalor.optvassistant.manager.AnalyticsHelper;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.state.TvControl;
import com.ixlalor.optvassistant.ui.activity.OPChangeDeviceActivity;
import com.ixlalor.optvassistant.ui.presenter.ChangeDevicePresenter;
import com.ixlalor.optvassistant.utils.WrapContentLinearLayoutManager;
import android.animation.AnimatorListenerAdapter;
import com.ixlalor.optvassistant.utils.WifiApHelper;
import com.ixlalor.optvassistant.utils.TvBackgroundCache;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.optvassistant.utils.InputMethodUtils;
import com.ixlalor.optvassistant.utils.NetworkUtil;
import com.ixlalor.optvassistant.utils.DialogUtils;
import com.ixlalor.optvassistant.widget.OPDeviceDataView;
import com.ixlalor.tv.call.api.ThumbnailListener;
import com.ixlalor.tv.util.TvLog;

import java.io.File;
import java.util.List;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 显示设备列表,用于用户选择连接到指定设备
 */
public class OPChangeDeviceFragment extends BaseFragment<ConnectionListener, ChangeDevicePresenter> implements
        ConnectionListener,
        View.OnScrollChangeListener {

    private static final String TAG = "OPChangeDeviceFragment";
    private RecyclerView deviceList;
    private EditText nameEdit;

    private View progressView;
    private View contentView;

    private OPAlertDialog progressDialog;
    private OPAlertDialog alertDialog;
    private View unconnectedView;
    private View connectedView;
    /**
     * Becomes true only when the enter-edit animation in onNameTouch finishes, and false after
     * saveDeviceName or a disconnect. It decides which view the hit test uses and whether
     * onDeviceConnected may overwrite the edit field.
     */
    private boolean editingName = false;
    private TextView nameText;
    private TextView statusText;
    private TextView disconnectedMessage;
    private ImageView deviceImage;

    /**
     * Backs the delayed tasks for Wi-Fi reconnect and the slow-connect message; onDestroy removes
     * all of its pending posts.
     */
    private Handler handler = new Handler();

    private DeviceListAdapter deviceAdapter;
    /**
     * Stays -1 until a current device is known; onCreateView and onDeviceConnected refresh it from
     * the device.
     */
    private int versionCode = -1;
    private Bitmap defaultBitmap;
    private View nameBackground;
    private View nameDisplayView;
    private View placeholderView;
    private Toolbar toolbar;
    private MenuItem actionMenuItem;
    /**
     * Set only on the Wi-Fi connect path of onDeviceClicked and cleared by the stop, connected,
     * failed and disconnected callbacks; while it is true, taps on rows are refused with a
     * throttled toast.
     */
    private boolean connecting;
    private View editPanel;
    /**
     * Holds the device chosen before a switch to Wi-Fi or hotspot; waitForDeviceReconnect looks
     * for it in the list and clears it on a match or when the timer ends.
     */
    private OPTVDevice pendingDevice;

    /**
     * EventBus delivers this on the main thread. Only a connected event acts: after one second it
     * restarts the search and starts polling for pendingDevice. If the fragment is destroyed
     * first, onDestroy removes the delayed task.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiStateChangeEvent(TvControl.WifiStateEvent event) {
        TvLog.d(TAG, "onWifiStateChangeEvent, enabled=" + event.connected);
        if (event.connected) {
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    showContentView();
                    waitForDeviceReconnect();
                }
            }, 1000);
        }
    }

    /**
     * Handles devices that are not searchable, checking in order: a device under OTA3 gets the OTA
     * toast, disabled Bluetooth gets its toast, and otherwise the presenter tries to open the TV
     * over BLE.
     */
    private void showConnectError(OPDeviceDataView deviceDataView) {
        if (deviceDataView.getDeviceInfo().isUnderOTA3()) {
            ToastUtils.showToastResource(R.string.device_in_ota);
        } else if (!presenter.isBluetoothEnabled()) {
            ToastUtils.showToastResource(R.string.message_bluetooth_is_disabled);
        } else {
            final boolean fastConnecting = presenter.openTvByBle(deviceDataView.getDeviceInfo());
            if (fastConnecting) {
                ToastUtils.showToastResource(R.string.message_bluetooth_is_disabled);
            }
        }
    }

    @Override
    protected ChangeDevicePresenter createPresenter() {
        return new ChangeDevicePresenter(getActivity());
    }

    private void onDeviceClicked(OPDeviceDataView deviceDataView) {
        // Only one connection may run at a time; the flag is cleared by the connection callbacks
        // below.
        if (connecting) {
            ToastUtils.showToastThrottled("Tv is connecting,please try later");
            return;
        }
        OPTVDevice device = deviceDataView.getDeviceInfo();
        // Three routes: unsearchable devices only get an explanation, BLE devices go through the
        // network and Bluetooth checks in connectToDevice, and the rest connect directly here.
        if (!device.isSearchable()) {
            showConnectError(deviceDataView);
        } else if (device.isBleDevice()) {
            connectToDevice(device, true);
        } else {
            // The row is marked as connecting and the list is redrawn before the presenter starts,
            // so the state shows at once. The analytics bundle sends connect_type "1" for Oaf
            // devices and "0" otherwise.
            connecting = true;
            device.setConnectting();
            deviceAdapter.notifyDataSetChanged();
            presenter.connectDevice(device);
            EventBus.getDefault().post(new CastingChangeEvent(false));
            Bundle bundle = new Bundle();
            bundle.putString("connect_type", device.isOafDevice() ? "1" : "0");
            AnalyticsHelper.reportEvent(getContext(), "connect_start_connect", bundle);
        }
    }

    /**
     * Ends edit mode. An empty field falls back to the hint text, so clearing the field saves the
     * hint as the name rather than an empty string. The name is sent to the presenter before the
     * views switch back.
     */
    private void saveDeviceName() {
        editingName = false;
        InputMethodUtils.hideKeyboard(getActivity(), nameEdit);
        String newName = nameEdit.getText().toString();
        if (newName.isEmpty()) {
            newName = nameEdit.getHint().toString();
        }
        TvLog.d(TAG, "handleSaveName:" + newName);
        presenter.renameCurrentDevice(newName);
        // To finish edit mode
        nameEdit.setVisibility(View.GONE);
        nameDisplayView.setVisibility(View.VISIBLE);
        nameText.setText(newName);

        // Returns the title to translation 0, undoing the leftward shift applied when editing
        // began.
        nameText.animate().translationX(0f).setDuration(350).setInterpolator(new FastOutSlowInInterpolator()).start();
        nameBackground.animate().alpha(1f).setDuration(150).start();

        editPanel.setVisibility(View.VISIBLE);
        // The panel slides out to the left by its own width and is hidden only when the slide
        // ends, so it stays visible during the animation.
        editPanel.animate().translationX(-editPanel.getWidth()).setInterpolator(new FastOutSlowInInterpolator()).setDuration(350).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                editPanel.setVisibility(View.INVISIBLE);
            }
        }).start();
    }

    private boolean isLocationServiceOn() {
        // The result comes only from TvCastClient.isTvCastInstalled; connectToDevice shows the
        // location rationale toast and stops when it is false.
        return TvCastClient.isTvCastInstalled(getContext());
    }

    /**
     * Tests against the edit field while editing and against the display view otherwise. The
     * view's in-window position is compared with the event's raw coordinates, and points on the
     * edges count as inside. For example, a view at (40, 200) sized 300 by 60 accepts x from 40 to
     * 340 and y from 200 to 260. A null view counts as a hit.
     */
    private boolean isTouchInsideNameView(MotionEvent ev) {
        View left = null;
        if (editingName) {
            left = nameEdit;
        } else {
            left = nameDisplayView;
        }
        if (left != null) {
            int[] locationOnScreen = { 0, 0 };
            left.getLocationInWindow(locationOnScreen);

            int left1 = locationOnScreen[0];
            int top = locationOnScreen[1];
            int right = left1 + left.getWidth();
            int bottom = top + left.getHeight();
            if (ev.getRawX() < left1 || ev.getRawX() > right || ev.getRawY() < top || ev.getRawY() > bottom) {
                return false;
            }
        }
        return true;
    }

    /**
     * The flag is cleared right away, but the UI work is posted to the UI thread because the
     * callbacks that lead here may arrive from another thread. showContentView also restarts the
     * device search.
     */
    private void onConnectionStopped() {
        connecting = false;
        getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                deviceAdapter.notifyDataSetChanged();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showContentView();
            }
        });
    }

    /**
     * Replaces the header image with a screenshot from the presenter; on failure the cached or
     * default background set earlier stays.
     */
    private void loadDeviceImage(OPTVDevice device) {
        presenter.takeScreenshot(new ThumbnailListener() {
            @Override
            public void onThumbnail(Bitmap bitmap) {
                deviceImage.setImageBitmap(bitmap);
            }

            @Override
            public void onFail(int code) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Asks for confirmation first; only the positive click makes the presenter share the
            // hotspot over Wi-Fi.
            case R.id.menu_search_network:
                DialogUtils.createTitledOkCancelDialog(getContext(), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.shareHotspotViaWifi();
                    }
                }).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout from getLayoutId, and scroll changes on the root feed
        // onScrollChange.
        setHasOptionsMenu(true);
        View ret = super.onCreateView(inflater, container, savedInstanceState);
        ret.setOnScrollChangeListener(this);
        placeholderView = ret.findViewById(R.id.placeholder);
        deviceImage = (ImageView) ret.findViewById(R.id.device_image);
        OPTVDevice device = ControlModel.getInstance().getCurrentDevice();
        File imageFile = null;
        // Uses the background cached for the current device's model, loaded with Glide. With no
        // device or no cached file, the default background resource is used.
        if (device != null) {
            imageFile = TvBackgroundCache.getTvBackground(getContext(), device.getModel());
        }
        if (imageFile != null) {
            Glide.with(deviceImage.getContext()).load(imageFile).into(deviceImage);
        } else {
            deviceImage.setImageResource(TvBackgroundCache.getDefaultBackgroundResId());
        }
        nameText = (TextView) ret.findViewById(R.id.device_title);
        deviceList = (RecyclerView) ret.findViewById(R.id.tv_list);
        unconnectedView = ret.findViewById(R.id.string_unconnected);
        connectedView = ret.findViewById(R.id.string_connected);

        nameBackground = ret.findViewById(R.id.device_name_background);
        nameEdit = (EditText) ret.findViewById(R.id.ip_address);
        nameDisplayView = ret.findViewById(R.id.ip_address_view);

        progressView = ret.findViewById(R.id.progress_view);
        contentView = ret.findViewById(R.id.content_view);
        statusText = (TextView) ret.findViewById(R.id.device_status_text);
        disconnectedMessage = (TextView) ret.findViewById(R.id.disconnected_message);
        View shadowView = ret.findViewById(R.id.shadow_view);
        editPanel = ret.findViewById(R.id.btSave);

        // The placeholder views must be found before the spacer is sized.
        updateSpacerHeight();

        progressView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showContentView();
            }
        });

        // ControlModel is queried again here, so versionCode stays -1 when no device is current.
        if (ControlModel.getInstance().getCurrentDevice() != null) {
            versionCode = ControlModel.getInstance().getCurrentDevice().getVersionCode();
        }
        deviceList.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        deviceList.setHasFixedSize(true);
        // The adapter already exists because onCreate builds it before the view.
        deviceList.setAdapter(deviceAdapter);
        deviceList.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A shadow appears under the header once the list is scrolled away from the top,
                // and disappears when it returns to the top.
                if (recyclerView.canScrollVertically(-1)) {
                    shadowView.setElevation(getResources().getDimension(R.dimen.oneplus_contorl_shadow_z5));
                } else {
                    shadowView.setElevation(0f);
                }
            }
        });
        return ret;
    }

    /**
     * Makes the placeholder half of the screen height left after the app bar and status bar. For
     * example, a 2400 px screen with a 168 px app bar and a 96 px status bar gives (2400 - 168 -
     * 96) / 2 = 1068 px.
     */
    private void updateSpacerHeight() {
        Resources resources = getResources();
        final int statusBar = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
        int height = 0;
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        height = (outMetrics.heightPixels - getResources().getDimensionPixelOffset(R.dimen.appbar_layout_default_height_material) - statusBar) / 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        placeholderView.setLayoutParams(params);
    }

    private boolean isNotUnderOta() {
        // Reads the current device without a null check; updateMenuVisibility only reaches it
        // after presenter.isConnected() has passed.
        return !ControlModel.getInstance().getCurrentDevice().isUnderOTA3();
    }

    @Override
    public void setDeviceName(String name) {
        nameText.setText(name);
        nameEdit.setText(name);
    }

    private void showSetupModeRetryDialog() {
        // Only one alert dialog is kept, so a showing one is dismissed before the field is
        // replaced.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // The activity is taken now so the click listener can use it later. A positive click
        // reopens OPChangeDeviceActivity with extra_start_mode 2 and closes the dialog.
        final Activity activity = getActivity();
        alertDialog = DialogUtils.createActivityMessageDialog(getActivity(), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity, OPChangeDeviceActivity.class);
                intent.putExtra("extra_start_mode", 2);

                activity.startActivity(intent);
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void showSetupModeDialog() {
        // Same flow as the retry dialog: the old dialog is replaced, and a positive click restarts
        // the activity with extra_start_mode 2.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        final Activity activity = getActivity();
        alertDialog = DialogUtils.createActivityMessageDialog(getActivity(), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity, OPChangeDeviceActivity.class);
                intent.putExtra("extra_start_mode", 2);

                activity.startActivity(intent);
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public void showProgressDialog() {
        // The field is overwritten, so later dismiss calls act on this newest dialog. Cancelling
        // it stops the presenter's BLE connect.
        progressDialog = DialogUtils.createProgressDialog(getActivity(), false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                ((ChangeDevicePresenter) presenter).cancelBleConnect();
            }
        });
        progressDialog.setMessage(getString(R.string.wait_progress_message_setup));
        progressDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_fragment_change_device;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before any view exists, over the presenter's device list. This relies
        // on presenter being set once super.onCreate returns. Each click casts the tapped view to
        // OPDeviceDataView.
        deviceAdapter = new DeviceListAdapter(getActivity(), new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onDeviceClicked((OPDeviceDataView) v);
            }
        }, ((ChangeDevicePresenter) presenter).getDevices(), true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar belongs to the activity, so it can only be looked up once the activity
        // exists; onScrollChange needs it.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // Starts the first search. The EventBus registration made here is undone in onDestroy.
        showContentView();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onNetworkChanged() {
        // A network change makes any open setup or waiting dialog stale, so it is closed and the
        // menu rechecked.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        updateMenuVisibility();
    }

    public void showActionBarTitle(ActionBar actionBar) {
        actionBar.show();
        actionBar.setTitle(R.string.tv_manage);
    }

    /**
     * A status of true shows the list and hides the spinner; false does the reverse. Posted to the
     * UI thread because callers may be on other threads.
     */
    @Override
    public void updateLoadingState(boolean status) {
        getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                progressView.setVisibility(status ? View.GONE : View.VISIBLE);
                contentView.setVisibility(status ? View.VISIBLE : View.GONE);
                // RecyclerView throws if it is notified while computing a layout, so in that case
                // the refresh is deferred with a post to the list.
                if (!deviceList.isComputingLayout()){
                    deviceAdapter.notifyDataSetChanged();
                }else {
                    deviceList.post(new Runnable() {
                        @Override
                        public void run() {
                            deviceAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns true only when a touch on the name starts edit mode. A touch outside while editing
     * saves the name and returns false, and a touch inside while already editing also returns
     * false.
     */
    public boolean onNameTouch(MotionEvent ev) {
        if (isTouchInsideNameView(ev)) {
            if (!editingName) {
                // Start edit mode
                nameText.animate().translationX(-nameDisplayView.getLeft()).setDuration(350).setInterpolator(new FastOutSlowInInterpolator()).start();
                nameBackground.animate().alpha(0).setDuration(150).start();

                // The panel starts one width to the left and slides in. Only when it arrives are
                // the views swapped, the text selected, the keyboard shown and editingName set, so
                // the flag stays false during the 350 ms slide.
                editPanel.setVisibility(View.VISIBLE);
                editPanel.setTranslationX(-editPanel.getWidth());
                editPanel.animate().translationX(0).setDuration(350).setInterpolator(new FastOutSlowInInterpolator()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        nameDisplayView.setVisibility(View.GONE);
                        nameEdit.setVisibility(View.VISIBLE);
                        nameEdit.selectAll();
                        editPanel.setVisibility(View.INVISIBLE);
                        InputMethodUtils.showKeyboard(getActivity(), nameEdit);
                        editingName = true;
                    }
                }).start();
                TvLog.d(TAG, "getLeft:"+nameDisplayView.getLeft()+" getLeft:"+nameEdit.getLeft()+" getView():"+getView());

                return true;
            }
        } else {
            if (editingName) {
                // End edit mode
                saveDeviceName();
            }
        }
        return false;
    }

    @Override
    public void showProgressView() {
        progressView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }

    @Override
    public void showSlowConnectMessage() {
        // After one second the progress text becomes the time-out message, but only if the
        // progress dialog is still showing.
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage(getString(R.string.device_connect_time_out));
                }
            }
        }, 1000);
    }

    public void showSwitchingDialog(boolean isWifi) {
        // Replaces the progress dialog reference; the message depends on whether Wi-Fi or hotspot
        // is being turned on.
        progressDialog = DialogUtils.createProgressDialog(getActivity(), false);
        progressDialog.setMessage(getString(isWifi ? R.string.op_connecting_wifi : R.string.op_connecting_hotspot));
        progressDialog.show();
    }

    @Override
    public void onStartModeSelected(int mode) {
        // Ignored unless the fragment is resumed; mode 1 shows the retry dialog, mode 0 the setup
        // dialog, and any other value nothing.
        if (isResumed()) {
            if (mode == 1) {
                showSetupModeRetryDialog();
            } else if (mode == 0) {
                showSetupModeDialog();
            }
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showContentView() {
        // Every call also restarts the presenter's search, which is why the stop, Wi-Fi and
        // failure paths end here.
        progressView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        if (presenter != null) {
            ((ChangeDevicePresenter) presenter).startSearch();
        }
    }

    @Override
    public void onSearchCancelled() {
        // A cancelled search is handled like a stopped connection: the flag is cleared and the
        // search restarts.
        onConnectionStopped();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending Wi-Fi reconnect and slow-connect tasks so they cannot touch views
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TvLog.d(TAG, "onDestroyView");
        // Leaving the screen asks the presenter to reconnect the current Oaf device.
        presenter.reconnectCurrentOaf();
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The toolbar is raised only while the root can scroll further up, so it is flat at the
        // top.
        if (v.canScrollVertically(-1)) {
            toolbar.setElevation(getResources().getDimension(R.dimen.oneplus_contorl_shadow_z5));
        } else {
            toolbar.setElevation(0f);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Skips inflation when detached. The item is stored so updateMenuVisibility can toggle it
        // later.
        if (!isAdded()) {
            return;
        }
        inflater.inflate(R.menu.op_menu_appbar_main_setting, menu);
        actionMenuItem = menu.findItem(R.id.menu_search_network);
        updateMenuVisibility();
    }

    private void updateMenuVisibility() {
        // Shown only when all hold: a presenter exists and is connected, the current device is not
        // under OTA3, TvCastClient reports support, and Wi-Fi is enabled. Short-circuiting keeps
        // the OTA check from running without a connected device.
        actionMenuItem.setVisible(
                presenter != null && presenter.isConnected() && isNotUnderOta()
                        && TvCastClient.isSupported(getContext())
                        && NetworkUtil.getInstance().isWifiEnabled()
        );
    }

    @Override
    public void onDeviceDisconnected(OPTVDevice device) {
        // Resets to the unconnected layout with the default background and a message naming the
        // device. Edit mode is dropped without saving.
        connecting = false;
        unconnectedView.setVisibility(View.VISIBLE);
        connectedView.setVisibility(View.GONE);
        deviceImage.setImageResource(TvBackgroundCache.getDefaultBackgroundResId());
        statusText.setText(R.string.remote_disconnect);
        disconnectedMessage.setText(getString(R.string.remote_disconnect_message, device.getName()));
        editingName = false;
    }

    @Override
    public void onDeviceConnected(OPTVDevice device) {
        // Posted to the UI thread. connecting is cleared, and versionCode, the title and the
        // status follow the new device.
        getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                TvLog.d(TAG, "onConnected");
                // Update connection status
                deviceAdapter.notifyDataSetChanged();
                connecting = false;

                versionCode = device.getVersionCode();
                nameText.setText(device.getName());
                statusText.setText(R.string.title_connected);
                // The edit field is overwritten and hidden only when no edit is in progress, so
                // text being typed is kept.
                if (!editingName) {
                    TvLog.d(TAG, "getName: " + device.getName());
                    nameEdit.setText(device.getName());
                    nameEdit.setVisibility(View.GONE);
                    nameDisplayView.setVisibility(View.VISIBLE);
                }
                unconnectedView.setVisibility(View.GONE);
                connectedView.setVisibility(View.VISIBLE);
                loadDeviceImage(device);
            }
        });

    }

    @Override
    public void onConnectFailed(final String reason) {
        // The failure is traced before the UI work is posted.
        ConnectAnalytics.getInstance().traceConnect();
        getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // After the toast the activity finishes, so a failed connection leaves this screen
                // instead of going back to the list.
                connecting = false;
                deviceAdapter.notifyDataSetChanged();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                OPToast.makeText(getActivity(), getString(R.string.device_connect_fail, reason), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        });
    }

    @Override
    public void onConnectTimeout() {
        // A time-out is handled like a stopped connection: the flag is cleared, the progress
        // dialog closed, and the search restarted.
        onConnectionStopped();
    }

    @Override
    public void onSetupFailed() {
        // Traced as a share failure; the progress dialog is closed and the list shown again, which
        // also restarts the search.
        ConnectAnalytics.getInstance().traceShareFail();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ToastUtils.showToastResource(R.string.op_message_connect_wifi_fail);
        showContentView();
    }

    @Override
    public void onNoDeviceFound() {
        // Traced as a share failure, then handled like a stopped connection.
        ConnectAnalytics.getInstance().traceShareFail();
        ToastUtils.showToastResource(R.string.op_add_device_failed_retry);
        onConnectionStopped();
    }

    /**
     * 网络切换后等待目标设备出现在设备列表中,然后再连接
     */
    private void waitForDeviceReconnect() {
        // Polls every 500 ms for up to 7 s, matching pendingDevice against the presenter's list
        // with equals. A matched BLE device is held back until under 3000 ms remain. For example,
        // a match at 6500 ms waits, and a match at 2500 ms connects without a confirm dialog. A
        // matched non-BLE device finishes the activity and connects through the presenter.
        new CountDownTimer(7 * 1000, 500){
            @Override
            public void onTick(long millisUntilFinished) {
                TvLog.d(TAG, "onTick:" + millisUntilFinished);
                // Stops polling once the fragment is detached, since the later steps need the
                // activity.
                if (!isAdded()) {
                    cancel();
                    return;
                }
                if (presenter == null) {
                    return;
                }
                List<OPTVDevice> devices = ((ChangeDevicePresenter) presenter).getDevices();
                if (devices.contains(pendingDevice)) {
                    OPTVDevice newDev = devices.get(devices.indexOf(pendingDevice));
                    if (newDev.isBleDevice()) {
                        if (millisUntilFinished >= 3000) {
                            return;
                        }
                        dismissProgressDialog();
                        connectToDevice(newDev, false);
                    } else {
                        dismissProgressDialog();
                        getActivity().finish();
                        OPToast.makeText(getActivity(), getString(R.string.connect_in_progress), Toast.LENGTH_SHORT).show();
                        ((ChangeDevicePresenter) presenter).connectDevice(newDev);
                    }
                    // After a match, pendingDevice is cleared and the timer cancelled, so onFinish
                    // does not run; without a match, onFinish clears it at 7 s.
                    pendingDevice = null;
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                pendingDevice = null;
            }
        }.start();
    }

    /**
     * 处理连接到指定的设备
     *
     * @param device 要连接的设备
     * @param showDialog 是否显示对话框
     */
    private void connectToDevice(final OPTVDevice device, boolean showDialog) {
        // Checks run in order: cast support, then Bluetooth, then Wi-Fi. With Wi-Fi connected, a
        // device the presenter reports as current BLE is connected, behind a confirm dialog when
        // showDialog is true. Any other device only gets the in-progress toast.
        if (!isLocationServiceOn()) {
            ToastUtils.showToastResource(R.string.op_setup_location_rationale);
            return;
        }
        if (!presenter.isBluetoothEnabled()) {
            ToastUtils.showToastResource(R.string.message_bluetooth_is_disabled);
        } else if (NetworkUtil.getInstance().isWifiConnected(getActivity())) {
            if (presenter.isCurrentBle(device)) {
                if (showDialog) {
                    DialogUtils.createMessageDialog(getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (presenter != null) {
                                ((ChangeDevicePresenter) presenter).connectBleDevice(device);
                            }
                        }
                    }).show();
                } else {
                    presenter.connectBleDevice(device);
                }
            } else {
                ToastUtils.showToastResource(R.string.connect_in_progress);
            }

        } else {
            // Without Wi-Fi, the network switch needs cast support; otherwise the update toast is
            // shown and nothing else happens.
            if (!TvCastClient.isSupported(getContext())) {
                ToastUtils.showToastResource(R.string.op_tip_update_oneplus_cast);
                return;
            }
            new OPAlertDialog.Builder(getContext())
                    .setTitle(R.string.op_setup_wifi)
                    .setItems(R.array.op_wifi_hotspot_connect_preference, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 turns on Wi-Fi and item 1 the hotspot. Both save the device
                            // and show the switching dialog; the WifiStateEvent that follows
                            // starts waitForDeviceReconnect.
                            if (which == 0) {
                                // 连接wifi
                                WifiApHelper.enableWifi(OPChangeDeviceFragment.this.getContext(), true);
                                pendingDevice = device;
                                OPChangeDeviceFragment.this.showSwitchingDialog(true);
                            } else if (which == 1) {
                                // 连接热点
                                WifiApHelper.enableWifiAp(OPChangeDeviceFragment.this.getContext(), null, true);
                                pendingDevice = device;
                                OPChangeDeviceFragment.this.showSwitchingDialog(false);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    @Override
    public void showWaitingDialog() {
        // Uses the same single alert dialog field as the setup dialogs, so a waiting dialog
        // replaces any of them.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = DialogUtils.createLoadingDialog(getActivity());
        alertDialog.setMessage(getString(R.string.message_waiting));
        alertDialog.show();
    }
}
