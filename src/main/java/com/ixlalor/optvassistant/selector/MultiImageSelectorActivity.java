/*
 * Runs a picker for images or files: it reads the selection limits from the launching intent, asks
 * for storage permission, then has the presenter load folders and shows either a folder list or,
 * in file mode, the first folder's grid. The grid fragment reports each tap through Callback2, and
 * those callbacks keep the shared path list and byte total that drive the toolbar title. In image
 * mode the done action returns the paths as the result. In file mode it may first fetch a PIN from
 * the presenter and match it against what the user types, then uploads on a worker thread while a
 * dialog shows byte progress, and it closes itself if the TV device disconnects.
 */
package com.ixlalor.optvassistant.selector;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;
import com.ixlalor.lib.app.OPAlertDialog;
import com.ixlalor.lib.widget.OPProgressBar;
import com.ixlalor.lib.widget.button.OPButton;
import com.ixlalor.lib.widget.button.OPFloatingActionButton;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.base.BaseActivity;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.AppSelectListener;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.callback.DeviceListener;
import com.ixlalor.optvassistant.manager.EmptyViewManager;
import com.ixlalor.optvassistant.selector.model.Image2;
import com.ixlalor.optvassistant.selector.model.ImageFolder;
import com.ixlalor.optvassistant.ui.activity.OPRemoteActivity;
import com.ixlalor.optvassistant.utils.DensityUtils;
import com.ixlalor.optvassistant.utils.PreferenceUtils;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.optvassistant.utils.WifiApHelper;
import com.ixlalor.tv.call.api.bean.AppInfo;
import com.ixlalor.tv.util.TvLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MultiImageSelectorActivity extends BaseActivity<AppSelectListener, ImagePickerPresenter>
        implements AppSelectListener, MultiImageSelectorFragment.Callback2, OnOtpCompletionListener, DeviceListener {
    private static final String TAG = "MultiImageSelector";
    private static final String TAG_FRAG_IMG_FOLD = "ImageFolderFragment";
    private static final String TAG_FRAG_IMG_SEL = "MultiImageSelectorFragment";
    private static final String EXTRA_RESULT = "select_result";
    private static final String KEY_NEED_INPUT_PIN = "need_input_pincode";
    private static final int PERMISSION_REQUEST_CODE = 104;

    private ImageFolderFragment folderFragment;
    private MultiImageSelectorFragment imageFragment;
    /**
     * Default limit used until onCreate reads "max_select_count" from the intent, which also falls
     * back to 9.
     */
    private int maxSelectCount = 9;
    /**
     * Selection keys: URI strings on Android 10 and later, file paths before that. They go back as
     * the result or to the upload, and into the grid fragment as "default_list".
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private MenuItem doneMenuItem;
    private OPFloatingActionButton remoteFab;
    private OPProgressBar loadingBar;
    private OPProgressBar transferProgressBar;
    private TextView countView;
    private TextView percentView;
    private OPAlertDialog progressDialog;
    private int selectCountMode;
    private int selectType;   //0-图片，1-文件
    private AlertDialog pinDialog;
    private EmptyViewManager permissionManager;
    private List<ImageFolder> folders;
    private View contentView;
    private TextView pinErrorView;
    private ControlModel deviceManager;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private Handler mainHandler = new Handler();
    private String pinCode;
    private boolean hasPermission = false;
    /**
     * Byte total frozen when an upload starts; updateProgress divides by it.
     */
    private long transferTotalSize = 0;
    /**
     * Running byte total of the selection, kept by onImageAdded and onImageRemoved and shown in
     * the title in file mode.
     */
    private long selectedSize = 0;
    /**
     * Set only by onOtpCompleted when the typed code equals the code from onPinCodeReceived, and
     * cleared whenever a new code arrives.
     */
    private boolean pinVerified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TvLog.logDebug(TAG, "density:" + DensityUtils.getDensity(this)
                + "  height" + DensityUtils.getScreenHeight(this) + "   width" + DensityUtils.getScreenWidth(this));
        super.onCreate(savedInstanceState);
        toolbar.setTitle(R.string.title_action_choose);
        loadingBar = findViewById(R.id.load_bar);
        remoteFab = findViewById(R.id.fab_remote2);
        remoteFab.setVisibility(View.VISIBLE);
        remoteFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MultiImageSelectorActivity.this, OPRemoteActivity.class);
                intent.putExtra("extra_start_mode", 0);
                startActivity(intent);
            }
        });
        Intent intent = getIntent();
        // Extras fall back to 9 items, multi-select mode and image type when absent.
        maxSelectCount = intent.getIntExtra("max_select_count", 9);
        selectCountMode = intent.getIntExtra("select_count_mode", MultiImageSelectorFragment.MODE_MULTI);
        selectType = intent.getIntExtra("select_type", 0);
        // A preselected list is taken only in multi mode; single mode starts with an empty list.
        if (selectCountMode == MultiImageSelectorFragment.MODE_MULTI
                && intent.hasExtra("default_list")) {
            selectedPaths = intent.getStringArrayListExtra("default_list");
        }

        contentView = findViewById(R.id.content);
        permissionManager = new EmptyViewManager(this, contentView);
        // Folder loading starts from here once permission is confirmed, either now or after the
        // permission dialog returns.
        requestStoragePermission();
        deviceManager = ControlModel.getInstance();
        // Registers for device changes so onRefresh can react to a disconnect; the listener is
        // removed again in onDestroy.
        deviceManager.addDeviceListener(this);
    }

    @Override
    protected void initView() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.selector_menu, menu);
        doneMenuItem = menu.findItem(R.id.action_done);
        // The menu may be built after items are already selected, so the title is brought up to
        // date here.
        updateTitle(selectedPaths.size());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deviceManager.removeDeviceListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            if (selectedPaths.size() == 0) {
                ToastUtils.showToastThrottled("Please select at least one picture");
                return true;
            }
            if (selectType == 1) {
                // The preference defaults to true, so the first file transfer always asks for a
                // PIN. After one successful PIN check confirmPincode stores false, and later
                // transfers upload straight away.
                if (PreferenceUtils.getBooleanPref(KEY_NEED_INPUT_PIN, true)) {
                    // The answer arrives in onPinCodeReceived, which opens the PIN dialog, or in
                    // onPinRequestFailed.
                    presenter.requestPinCode();
                } else {
                    startTransfer(selectedPaths);
                    showTransferDialog();
                }
                return true;
            } else if (selectType == 0) {
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_RESULT, selectedPaths);
                setResult(RESULT_OK, data);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first result, the write permission, is checked. On success the request is
            // run again, and this time it passes the check and loads the folders.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
            } else {
                //没有读写权限
                hasPermission = false;
                // The permission manager replaces the content with a message;
                // requestStoragePermission hides it again on a later attempt.
                permissionManager.showTitleOnly(getString(R.string.error_storage_permission));
            }
        }
    }

    private void confirmPincode() {
        if (pinVerified) {
            //在两次pin码相同的情况下不再强制要求输入Pin码
            PreferenceUtils.putBooleanPref(KEY_NEED_INPUT_PIN, false);
            startTransfer(selectedPaths);
            showTransferDialog();
        } else {
            ToastUtils.showToastResource(R.string.pin_incorrect);
        }
    }

    private void snapshotSize(ArrayList<String> paths) {
        this.transferTotalSize = selectedSize;
    }

    /**
     * Below Android 6.0 storage permission is granted at install, so loading starts at once.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Clears a denial message left by an earlier refusal before checking again.
            if (permissionManager.isShown()) {
                permissionManager.hide();
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
                showLoadingView();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
        } else {
            hasPermission = true;
            showLoadingView();
        }
    }

    private void showLoadingView() {
        // Loading runs in the presenter and ends in onFoldersLoaded, which hides the bar again.
        presenter.loadFolders();
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void showFolderList(List<ImageFolder> folders) {
        // The fragment is created once. Later calls just show the instance that hideFolderList hid
        // when a grid opened, so the folder list keeps its state.
        if (folderFragment == null) {
            folderFragment = ImageFolderFragment.newInstance(folders);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.content, folderFragment, TAG_FRAG_IMG_FOLD);
            // commitAllowingStateLoss does not throw if the activity has already saved its state.
            transaction.commitAllowingStateLoss();
        } else {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.show(folderFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    private void showPinDialog() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View pinConfirmView = inflater.inflate(R.layout.layout_pincode_confirm, null);
        final OtpView otpView = pinConfirmView.findViewById(R.id.et_tv_pin);
        pinErrorView = pinConfirmView.findViewById(R.id.tv_pin_error);
        pinDialog = new AlertDialog.Builder(this, R.style.Theme_DialogTheme_CustomWidth)
                .setTitle(R.string.input_pin_title)
                .setMessage(R.string.input_pin_description)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancelling the PIN dialog asks the presenter to set the TV input source;
                        // no upload starts.
                        presenter.setTvInputSource();
                    }
                })
                .setPositiveButton(R.string.input_pin_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Uses the result of the last completed entry; an entry that is still
                        // incomplete leaves pinVerified false.
                        confirmPincode();
                    }
                })
                .setView(pinConfirmView)
                .create();
        pinDialog.show();
        otpView.setFocusable(true);
        otpView.setFocusableInTouchMode(true);
        otpView.requestFocus();
        final InputMethodManager inputManager
                = (InputMethodManager) otpView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard request is delayed 500 ms so it runs after the dialog is on screen and the
        // field has focus.
        otpView.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputManager.showSoftInput(otpView, 0);
            }
        }, 500);
        otpView.setOtpCompletionListener(this);
        pinDialog.setCanceledOnTouchOutside(false);
        pinDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.d(TAG, "pincode input canceled");
            }
        });
        // Pressing delete hides the mismatch error shown by onOtpCompleted. Returning false lets
        // the key still reach the PIN field.
        pinDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    pinErrorView.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });
    }

    private void showTransferDialog() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View transferProgressView = inflater.inflate(R.layout.dialog_transfer_progress, null);
        countView = transferProgressView.findViewById(R.id.progress_num);
        TextView totalView = transferProgressView.findViewById(R.id.progress_total);
        // This button cancels the upload rather than starting anything.
        OPButton confirmButton = transferProgressView.findViewById(R.id.btn_start);
        percentView = transferProgressView.findViewById(R.id.progress_percent);
        percentView.setText("0%");
        totalView.setText(String.valueOf(selectedPaths.size()));
        transferProgressBar = transferProgressView.findViewById(R.id.progress_bar);
        // The bar runs from 0 to 100 and updateProgress feeds it whole percentages.
        transferProgressBar.setMax(100);
        transferProgressBar.setProgress(0);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.cancelUpload();
                imageFragment.notifyDataChanged();
            }
        });

        final boolean isDarkTheme = WifiApHelper.isNightMode(this);
        final OPAlertDialog.Builder builder = new OPAlertDialog.Builder(this);
        progressDialog = builder.setTitle(getString(R.string.title_transfer_dialog))
                .setView(transferProgressView)
                .setOnCancelListener(null)
                .setOnlyDarkTheme(isDarkTheme)
                .create();
        // The dialog cannot be dismissed by the user; only onTransferComplete or onTransferFailed
        // closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void updateTitle(int count) {
        if (count > 0) {
            // In file mode the title adds the formatted byte total after the count.
            if (selectType == MultiImageSelectorFragment.TYPE_FILE) {
                //选择文件类型时会显示文件总大小
                String sizeString = Formatter.formatFileSize(this, selectedSize);
                toolbar.setTitle(getString(R.string.selector_action_done, count) + " (" + sizeString + ")");
            } else {
                toolbar.setTitle(getString(R.string.selector_action_done, count));
            }
            setHomeIndicator(com.ixlalor.membership.sdk.R.drawable.oneplus_contorl_icon_ic_back_white);
        } else {
            toolbar.setTitle(R.string.title_action_choose);
            // Resource id 0 restores the default home indicator.
            setHomeIndicator(0);
        }
    }

    private void startTransfer(final ArrayList<String> paths) {
        // The total is frozen before the thread starts, so progress updates have a fixed
        // denominator even if the selection changes during the upload.
        snapshotSize(paths);
        //在后台线程中上传所选文件
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectAnalytics.traceFiletransferType(0);
                // The upload blocks this worker thread; progress and completion come back through
                // the callbacks below, which move to the UI thread themselves.
                presenter.uploadFiles(paths);
            }
        }).start();
    }

    @Override
    public void onImageAdded(Image2 image2) {
        // Uses the same key choice as the fragment (URI string from Android 10, path before), so
        // both lists hold matching strings.
        String path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = image2.getUriPath();
        } else {
            path = image2.path;
        }
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }
        // The size is added even when the path was already present.
        selectedSize += image2.size;
        updateTitle(selectedPaths.size());
    }

    @Override
    public void onImageRemoved(Image2 image2) {
        String path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = image2.getUriPath();
        } else {
            path = image2.path;
        }
        // List removal is by string equality, so this removes the entry whichever callback added
        // it.
        selectedPaths.remove(path);
        selectedSize -= image2.size;
        updateTitle(selectedPaths.size());
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onOtpCompleted(String pinCode) {
        if (this.pinCode != null && this.pinCode.equals(pinCode)) {
            pinVerified = true;
        } else {
            pinErrorView.setVisibility(View.VISIBLE);
            pinVerified = false;
        }
    }

    @Override
    public void onPinCodeReceived(String pinCode) {
        this.pinCode = pinCode;
        pinVerified = false;
        showPinDialog();
    }

    @Override
    public void onImageChosen(Image2 image) {
        String path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = image.getUriPath();
        } else {
            path = image.path;
        }
        Intent data = new Intent();
        selectedPaths.add(path);
        data.putStringArrayListExtra(EXTRA_RESULT, selectedPaths);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    //文件夹加载成功之后由Presenter回调通知界面
    @Override
    public void onFoldersLoaded(final List<ImageFolder> folders) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingBar.setVisibility(View.GONE);
                MultiImageSelectorActivity.this.folders = folders;
                if (selectType == MultiImageSelectorFragment.TYPE_FILE) {
                    // File mode skips the folder list and opens the first folder directly, so the
                    // list must hold at least one folder.
                    showImageGrid(folders.get(0));
                } else {
                    showFolderList(folders);
                }
            }
        });
    }

    @Override
    public void onTransferComplete() {
        ConnectAnalytics.traceFiletransferResult(true);
        // Runs on the main thread through mainHandler. It clears the selection in both this
        // activity and the grid fragment, and drops the PIN so the next transfer needs a freshly
        // fetched code.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                selectedPaths.clear();
                updateTitle(selectedPaths.size());
                ToastUtils.showToastThrottled(getString(R.string.transfer_completed));
                selectedSize = 0;
                pinCode = null;
                imageFragment.clearSelection();
            }
        });
    }

    @Override
    protected ImagePickerPresenter createPresenter() {
        return new ImagePickerPresenter(this);
    }

    @Override
    public void showSelectedCount(final int count) {
        // May be called from the upload thread, so the view update is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countView.setText(String.valueOf(count));
            }
        });
    }

    @Override
    public void onProgress(int transferedIndex) {

    }

    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

    @Override
    public void updateProgress(final long transferSize) {
        // Percent example: 50,000,000 of 200,000,000 bytes gives 25.0, formatted as "25", then
        // parsed to 25. DecimalFormat "00" rounds to a whole number, so 7.6 gives "08" and then 8.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DecimalFormat decimalFormat = new DecimalFormat("00");
                float totalSize = (float) transferTotalSize;
                float percent = (transferSize / totalSize) * 100;
                String result = decimalFormat.format(percent);
                int progress = Integer.parseInt(result);
                transferProgressBar.setProgress(progress);
                percentView.setText(progress + "%");
            }
        });
    }

    /**
     * Hides rather than removes the folder fragment, so showFolderList can show it again without
     * rebuilding it.
     */
    public void hideFolderList() {
        if (folderFragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.hide(folderFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onPinRequestFailed() {
        ToastUtils.showToastThrottled("Obtain pinCode failed...");
    }

    @Override
    public void onTransferFailed() {
        ConnectAnalytics.traceFiletransferResult(false);
        progressDialog.dismiss();
        ToastUtils.showToastThrottled(getString(R.string.transfer_failed));
    }

    /**
     * Does nothing when the activity has no action bar.
     */
    protected void setHomeIndicator(@DrawableRes int resId) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(resId);
        }
    }

    @Override
    public void onDeviceSelected(OPTVDevice opTvDevice) {

    }

    @Override
    public void onDeviceRemoved(OPTVDevice opTvDevice) {

    }

    @Override
    public void onAppListLoaded(List<AppInfo> apps) {

    }

    @Override
    public void onError(int status) {

    }

    /**
     * Called on device changes. In file mode, losing the current device or its connection cancels
     * any upload and closes the picker.
     */
    @Override
    public void onRefresh() {
        TvLog.logDebug(TAG, "onDeviceChange");
        OPTVDevice device = deviceManager.getCurrentDevice();
        if (selectType == MultiImageSelectorFragment.TYPE_FILE
                && (device == null || !device.isConnected())) {
            TvLog.logDebug(TAG, "no device is connect info=" + device);
            //断开连接
            presenter.cancelUpload();
            finish();
        }
    }

    /**
     * Builds a new grid fragment for the folder. The current selection goes in as "default_list"
     * so the grid restores its marks. The grid goes on the back stack, so Back pops it and returns
     * to the folder list.
     */
    public void showImageGrid(ImageFolder imageFolder) {
        Bundle bundle = new Bundle();
        bundle.putInt("max_select_count", maxSelectCount);
        bundle.putInt("select_count_mode", selectCountMode);
        bundle.putInt("select_type", selectType);
        bundle.putStringArrayList("default_list", selectedPaths);
        bundle.putSerializable("folder", imageFolder);
        hideFolderList();

        imageFragment
                = (MultiImageSelectorFragment) Fragment.instantiate(this,
                MultiImageSelectorFragment.class.getName(), bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        transaction.add(R.id.content, imageFragment, TAG_FRAG_IMG_SEL);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Without storage permission there is no fragment content, so Back just closes the picker.
        if (!hasPermission) {
            TvLog.logDebug(TAG, "====NO PERMISSION");
            finish();
            return;
        }
        // Shows the folder list again while the grid is on screen, before the pop below removes
        // the grid.
        if (imageFragment != null && imageFragment.isResumed()) {
            TvLog.logDebug(TAG, "onBackPressed");
            showFolderList(folders);
        }
        // With nothing left on the back stack, Back leaves the picker with RESULT_CANCELED.
        if (getFragmentManager().getBackStackEntryCount() <= 0) {
            TvLog.logDebug(TAG, "===finish");
            setResult(RESULT_CANCELED);
            finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }
}
