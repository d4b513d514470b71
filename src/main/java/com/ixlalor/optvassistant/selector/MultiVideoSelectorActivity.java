/*
 * Lets the user pick locally stored videos and sends the chosen ones to the connected TV through
 * the presenter. onCreate checks storage permission and starts the load; onVideosLoaded sorts the
 * result newest first and hands it to a new MultiVideoSelectorFragment. That fragment reports each
 * pick through SelectionCallback, and the activity keeps its own path list and byte total for the
 * toolbar title. The done menu item either asks for a pincode first or goes straight to the
 * progress dialog and a worker-thread upload. Presenter callbacks then update the count and
 * percent, and end the transfer on finish or error.
 */
package com.ixlalor.optvassistant.selector;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;
import com.ixlalor.lib.app.OPAlertDialog;
import com.ixlalor.lib.widget.ArrayUtils;
import com.ixlalor.lib.widget.OPProgressBar;
import com.ixlalor.lib.widget.button.OPButton;
import com.ixlalor.lib.widget.button.OPFloatingActionButton;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.base.BaseActivity;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.callback.DeviceListener;
import com.ixlalor.optvassistant.callback.ItemSelectListener;
import com.ixlalor.optvassistant.localvideo.LocalVideo;
import com.ixlalor.optvassistant.manager.EmptyViewManager;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.ui.activity.OPRemoteActivity;
import com.ixlalor.optvassistant.utils.PreferenceUtils;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.optvassistant.utils.WifiApHelper;
import com.ixlalor.tv.call.api.bean.AppInfo;
import com.ixlalor.tv.util.TvLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiVideoSelectorActivity extends BaseActivity<ItemSelectListener, VideoPickerPresenter> implements ItemSelectListener, MultiVideoSelectorFragment.SelectionCallback, OnOtpCompletionListener,
    DeviceListener {
    /**
     * Byte sum of the selected videos. It is kept in step with selectedPaths by onVideoSelected
     * and onVideoDeselected, and reset to 0 after a finished transfer.
     */
    private long selectedSize = 0;
    /**
     * Holds content URIs on Android Q and later, and file paths before that. The contains checks
     * keep it free of duplicates.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Created on the thread that builds the activity, so its posts run on the main thread.
     */
    private Handler handler = new Handler();
    private TextView countView;
    private TextView percentText;
    private OPProgressBar transferProgressBar;
    /**
     * Snapshot of selectedSize taken when a transfer starts. It is the denominator for the percent
     * in onProgressUpdated.
     */
    private long totalSize = 0;
    private OPAlertDialog progressDialog;
    private List<LocalVideo> videoList;
    private OPProgressBar loadingBar;
    private TextView pincodeErrorView;
    private MenuItem selectMenuItem;

    private EmptyViewManager videoListHelper;
    private View contentView;
    private OPFloatingActionButton addButton;
    private ControlModel controller;

    /**
     * This callback, onStateChanged, onError, onAppListLoaded, onDeviceRemoved and onProgress have
     * empty bodies, so only onRefresh reacts to the controller.
     */
    @Override
    public void onDeviceSelected(OPTVDevice device) {

    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onError(int error) {

    }

    @Override
    public void onAppListLoaded(List<AppInfo> list) {

    }

    @Override
    public void onDeviceRemoved(OPTVDevice device) {

    }

    @Override
    public void onProgress(int progress) {

    }

    /**
     * If the current device is still connected, nothing changes. If it is null or disconnected,
     * any running upload is cancelled and the activity closes.
     */
    @Override
    public void onRefresh() {
        TvLog.logDebug(TAG, "onDeviceChange");
        OPTVDevice opDevice = controller.getCurrentDevice();
        if (opDevice != null && opDevice.isConnected()) {

        } else {
            TvLog.logDebug(TAG, "no device is connect info=" + opDevice);
            presenter.cancelUpload();
            finish();
        }
    }

    /**
     * The paths argument is not used. The value copied here is the byte total the user selected,
     * so the percent stays based on the size at the start.
     */
    private void saveTotalSize(ArrayList<String> paths) {
        totalSize = selectedSize;
    }

    /**
     * Below Android M, storage permission is granted at install, so videos load directly. On M and
     * later the empty view is hidden first, so a retry after a grant does not leave an old message
     * on screen. Request code 104 is matched in onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (videoListHelper.isShown()) {
                videoListHelper.hide();
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
                loadVideos();
            } else {
                requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                 Manifest.permission.READ_EXTERNAL_STORAGE}, 104);
            }
        } else {
            loadVideos();
        }
    }

    /**
     * Has the same effect as hideLoading; this one is the override the presenter can call.
     */
    @Override
    public void hideLoadingView() {
        loadingBar.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);

    }

    /**
     * The presenter answers asynchronously through onVideosLoaded, which hides the bar again.
     */
    private void loadVideos() {
        showLoading();
        presenter.loadVideos();
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Picking the same video twice is ignored, so its size is not counted twice. The title is
     * refreshed either way.
     */
    @Override
    public void onVideoSelected(LocalVideo video) {
        String path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = video.getContentUri();
        } else {
            path = video.getPath();
        }
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
            selectedSize += video.getSize();
        }
        updateSelectionTitle(selectedPaths.size());
    }

    @Override
    protected void initView() {

    }

    @Override
    protected VideoPickerPresenter createPresenter() {
        return new VideoPickerPresenter(this);
    }

    @Override
    public void showLoadingView() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to the UI thread before touching views. A null or empty list shows the default
     * error view instead of a fragment.
     */
    @Override
    public void onVideosLoaded(List<LocalVideo> videos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ArrayUtils.isEmpty(videos)) {
                    hideLoading();
                    videoListHelper.showDefaultError();

                } else {
                    // Sorts in place by date, newest first. For example, dates 100, 300, 200
                    // become 300, 200, 100; equal dates compare as 0.
                    Collections.sort(videos, new Comparator<LocalVideo>() {
                        @Override
                        public int compare(LocalVideo o1, LocalVideo o2) {
                            if (o1.getDate() > o2.getDate()) {
                                return -1;
                            } else {
                                return o1.getDate() == o2.getDate() ? 0 : 1;
                            }
                        }
                    });
                    hideLoading();
                    videoList = videos;
                    showVideoList(videoList);
                }
            }
        });
    }

    /**
     * selectedPaths is cleared before the post, so the posted title update gets a count of 0 and
     * shows the plain title. The fragment's selection is cleared as well, so its badges disappear.
     */
    @Override
    public void onTransferFinished() {
        ConnectAnalytics.traceFiletransferResult(true);
        progressDialog.dismiss();
        selectedPaths.clear();
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateSelectionTitle(selectedPaths.size());
                ToastUtils.showToastThrottled(getString(R.string.title_send_to_tv_succeed));
            }
        });
        selectedSize = 0L;
        selectorFragment.clearSelection();
    }

    /**
     * Passing 0 to setHomeAsUpIndicator restores the theme's default up indicator.
     */
    protected void setHomeIcon(int res) {
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setHomeAsUpIndicator(res);
        }
    }

    /**
     * With a selection, the title shows the count plus the formatted byte total in parentheses,
     * and the home icon becomes a close icon. With nothing selected, the plain title and the
     * default icon return.
     */
    private void updateSelectionTitle(int size) {
        if (size > 0) {
            String displaySize = android.text.format.Formatter.formatFileSize(this, selectedSize);

            toolbar.setTitle(getString(R.string.picker_item_select_summary, size) + " (" + displaySize + ")");
            setHomeIcon(R.drawable.op_control_ic_close_light);
        } else {
            toolbar.setTitle(R.string.picker_item_select);
            setHomeIcon(0);
        }
    }

    /**
     * Stays null until the first non-empty load calls showVideoList.
     */
    private MultiVideoSelectorFragment selectorFragment;

    /**
     * Runs after an async load, possibly after state was saved, so the commit allows state loss.
     * Each call replaces any fragment in R.id.content with a new one.
     */
    private void showVideoList(List<LocalVideo> videoList) {
        selectorFragment = MultiVideoSelectorFragment.newInstance(videoList);
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.replace(R.id.content, selectorFragment, "MultiVideoSelectorFragment");
        trans.commitAllowingStateLoss();
    }

    /**
     * The last code delivered by the presenter; entries in the OTP view are compared against it.
     */
    private String pincode;
    private AlertDialog pincodeDialog;

    /**
     * Clears the match flag, so an earlier correct entry cannot pass for a new code.
     */
    @Override
    public void onPincodeReceived(String pincode) {
        this.pincode = pincode;
        pincodeMatched = false;
        showPincodeDialog();
    }

    /**
     * countView is assigned in showProgressDialog, which runs before any transfer starts.
     */
    @Override
    public void onCountUpdated(int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countView.setText(String.valueOf(count));
            }
        });
    }

    /**
     * Example: 50 of 200 bytes gives 25.0, formatted "25", so the bar and text show 25%. The "00"
     * pattern pads to two digits. A formatted "NaN", as from 0/0 when totalSize is zero, is shown
     * as 100.
     */
    @Override
    public void onProgressUpdated(long transferredSize) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String value = new DecimalFormat("00").format((float) transferredSize / totalSize * 100);
                int percent = Integer.parseInt(value.equals("NaN") ? "100" : value);
                transferProgressBar.setProgress(percent);
                percentText.setText(percent + "%");
            }
        });
    }

    @Override
    public void onPincodeError() {
        ToastUtils.showToastThrottled("Obtain pinCode failed...");
    }

    /**
     * Only the dialog is dismissed; selectedPaths and the fragment's selection stay, so the user
     * can send again.
     */
    @Override
    public void onTransferError() {
        ConnectAnalytics.traceFiletransferResult(false);
        progressDialog.dismiss();
        ToastUtils.showToastThrottled(getString(R.string.send_fail_hint));
    }

    /**
     * Set only by onOtpCompleted and read only by submitPincode when the Connect button is
     * pressed.
     */
    private boolean pincodeMatched = false;

    /**
     * OtpView calls this once all digits are entered. A null pincode counts as a mismatch. The
     * error text shown here is hidden again by the delete-key listener in showPincodeDialog.
     */
    @Override
    public void onOtpCompleted(String enteredPincode) {
        if (pincode != null && pincode.equals(enteredPincode)) {
            pincodeMatched = true;
        } else {
            pincodeErrorView.setVisibility(View.VISIBLE);
            pincodeMatched = false;
        }
    }

    /**
     * A match stores need_input_pincode as false, so later sends skip the pincode step in
     * onOptionsItemSelected. The progress dialog is shown before the upload thread starts, so the
     * presenter's callbacks find it.
     */
    private void submitPincode() {
        if (pincodeMatched) {
            PreferenceUtils.putBooleanPref("need_input_pincode", false);
            showProgressDialog();
            startTransfer(selectedPaths);
        } else {
            ToastUtils.showToastResource(R.string.file_transfer_pin_error_title);
        }
    }

    /**
     * Builds a new dialog on each call and rebinds pincodeErrorView to that dialog's view. Cancel
     * asks the presenter to set the TV input source. Touching outside does not close the dialog,
     * and cancelling with back only logs.
     */
    private void showPincodeDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.pincode_view, null);

        OtpView otpView = view.findViewById(R.id.otp_view);
        pincodeErrorView = view.findViewById(R.id.error_text);

        pincodeDialog = new AlertDialog.Builder(this, R.style.Theme_OPFModal_Compat_CustomKey)
            .setTitle(R.string.file_transfer_code_title)
            .setMessage(R.string.file_transfer_code_sum)
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    presenter.setTvInputSource();
                }
            }).setPositiveButton(R.string.connect, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitPincode();
                }
            }).setView(view).create();
        pincodeDialog.show();
        otpView.setFocusable(true);
        otpView.setFocusableInTouchMode(true);
        otpView.requestFocus();
        InputMethodManager inputManager =
            (InputMethodManager) otpView.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
        // The keyboard is requested 500 ms later rather than at once, after the dialog has been
        // shown and the OTP view has taken focus.
        otpView.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputManager.showSoftInput(otpView, 0);
            }
        }, 500);
        otpView.setOtpCompletionListener(this);
        pincodeDialog.setCanceledOnTouchOutside(false);

        pincodeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d("PincodeDialog", "pincode input canceled");
            }
        });
        // Returning false lets the delete key still reach the OTP view after the error text is
        // hidden.
        pincodeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    pincodeErrorView.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });
    }

    /**
     * These views are assigned here. Progress and count callbacks come through runOnUiThread, so
     * they run only after this method finishes on the main thread; it runs before startTransfer, so
     * the dialog exists when the worker dismisses it.
     */
    private void showProgressDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.transfer_progress_view, null);
        countView = view.findViewById(R.id.progress_count);
        TextView totalCountText = view.findViewById(R.id.progress_total_count);
        OPButton cancelButton = view.findViewById(R.id.progress_cancel);
        percentText = view.findViewById(R.id.progress_percent);
        percentText.setText("0%");
        totalCountText.setText(String.valueOf(selectedPaths.size()));
        transferProgressBar = view.findViewById(R.id.progress_bar);
        transferProgressBar.setMax(100);
        transferProgressBar.setProgress(0);
        // Only asks the presenter to stop. The dialog is not cancelable, so it closes only through
        // onTransferFinished or onTransferError.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.cancelUpload();

            }
        });

        // dark theme
        boolean onlyDarkTheme = WifiApHelper.isNightMode(this);
        progressDialog =
            new OPAlertDialog.Builder(this).setTitle(getString(R.string.action_tv_upload)).setView(view)
                .setOnCancelListener(null).setOnlyDarkTheme(onlyDarkTheme).create();
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private static final String TAG = "MultiVideoSelector";

    /**
     * videoListHelper must exist before checkStoragePermission, which uses it. The controller is
     * assigned before this activity registers as a listener, so onRefresh can read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        toolbar.setTitle(R.string.picker_item_select);

        loadingBar = findViewById(R.id.loadingBar);
        contentView = findViewById(R.id.content);
        addButton = findViewById(R.id.add_floating);
        addButton.setVisibility(View.VISIBLE);
        // Opens the remote-control activity with start mode 0.
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent remoteIntent = new Intent(MultiVideoSelectorActivity.this, OPRemoteActivity.class);
                remoteIntent.putExtra("extra_start_mode", 0);
                startActivity(remoteIntent);
            }
        });

        videoListHelper = new EmptyViewManager(this, contentView);

        checkStoragePermission();

        controller = ControlModel.getInstance();
        controller.addDeviceListener(this);
    }

    /**
     * Refreshes the title whenever the menu is built, so it matches the current selection.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_selector_select, menu);
        selectMenuItem = menu.findItem(R.id.select_done);
        updateSelectionTitle(selectedPaths.size());
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Removes the listener added in onCreate, so the ControlModel singleton no longer refers to
     * this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.removeDeviceListener(this);
    }

    /**
     * An empty selection only shows a toast. The preference defaults to true, so the first send
     * asks the presenter for a pincode, which comes back through onPincodeReceived. Later sends go
     * straight to the upload.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.select_done:
            if (selectedPaths.size() == 0) {
                ToastUtils.showToastThrottled("Please select at least one video");
                return true;
            }
            if (PreferenceUtils.getBooleanPref("need_input_pincode", true)) {
                presenter.requestPinCode();
            } else {
                showProgressDialog();
                startTransfer(selectedPaths);
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The upload runs on a new thread so the UI stays free. Results come back through the
     * presenter callbacks, which switch to the main thread themselves. The live selectedPaths list
     * is what gets passed.
     */
    private void startTransfer(ArrayList<String> paths) {
        saveTotalSize(paths);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectAnalytics.traceFiletransferType(2);
                presenter.uploadFiles(paths);
            }
        }).start();

    }

    /**
     * Only the first result is checked, which is WRITE_EXTERNAL_STORAGE as requested in
     * checkStoragePermission. On a grant the check runs again and now loads the videos; on a
     * denial a hint is shown in place of the list.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 104) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkStoragePermission();
            } else {
                videoListHelper.showTitleOnly(getString(R.string.no_selected_file_tip));
            }
        }
    }

    /**
     * Mirrors onVideoSelected, keying the video the same way for the current API level. A path
     * that is not selected is ignored, so the size cannot go negative from repeated calls.
     */
    @Override
    public void onVideoDeselected(LocalVideo video) {
        String path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = video.getContentUri();
        } else {
            path = video.getPath();
        }
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
            selectedSize -= video.getSize();
        }
        updateSelectionTitle(selectedPaths.size());
    }
}
