/*
 * Lets the user pick audio files and upload them, with an AudioPickerPresenter doing the loading,
 * pin requests and transfers and reporting back through MediaSelectListener callbacks. Startup
 * checks storage permission and then loads audio; the result is sorted newest first and shown in a
 * MultiAudioSelectorFragment. The selection is kept as a list of keys plus a running byte total,
 * which drives both the title and the transfer percentage. The done action either asks for a pin
 * that must be typed correctly before uploading, or uploads directly once a pin has been confirmed
 * before. A device listener closes the screen when no connected device remains.
 */
package com.ixlalor.optvassistant.selector;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentManager;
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

import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;
import com.ixlalor.lib.app.OPAlertDialog;
import com.ixlalor.lib.widget.ArrayUtils;
import com.ixlalor.lib.widget.OPProgressBar;
import com.ixlalor.lib.widget.button.OPFloatingActionButton;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.base.BaseActivity;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.callback.DeviceListener;
import com.ixlalor.optvassistant.callback.MediaSelectListener;
import com.ixlalor.optvassistant.manager.EmptyViewManager;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.selector.model.MediaItem;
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

public class MultiAudioSelectorActivity extends BaseActivity<MediaSelectListener, AudioPickerPresenter> implements MediaSelectListener, MultiAudioSelectorFragment.Callback2, OnOtpCompletionListener, DeviceListener {

  /**
   * Request code matched in onRequestPermissionsResult.
   */
  private static final int STORAGE_PERMISSION_REQ = 104;
  /**
   * Preference key; while it reads true, the done action asks for a pin before uploading.
   */
  private static final String KEY_NEED_INPUT_PINCODE = "need_input_pincode";

  private ControlModel screenModel;

  private List<MediaItem> audioList;
  private OPAlertDialog progressDialog;
  private TextView countText;
  private TextView percentText;
  private MenuItem doneMenuItem;
  /**
   * Keys of selected items: content URIs on Android Q and later, file paths before that.
   */
  private ArrayList<String> selectedAudio = new ArrayList<>();
  private OPProgressBar progressBar;
  private OPProgressBar loadingBar;
  private EmptyViewManager messageHelper;
  private OPFloatingActionButton floatingButton;
  private MultiAudioSelectorFragment audioSelecFragment;
  private View contentView;
  private Handler handler = new Handler();
  /**
   * Pin sent by the presenter; onOtpCompleted compares each typed pin against it.
   */
  private String pinCode;
  private AlertDialog pinDialog;
  private TextView pinErrorText;
  /**
   * Denominator of the progress percentage, fixed when a transfer starts.
   */
  private long mTotalSize = 0;
  /**
   * True only after the typed pin matched pinCode; reset whenever a new pin arrives.
   */
  private boolean mPincodeConfirmed = false;
  /**
   * Sum of getSize() over the selected items, kept in step with selectedAudio by the select and
   * deselect callbacks.
   */
  private long mSelectedSize = 0;

  /**
   * Takes the byte total accumulated during selection, so onTransferProgress divides by a fixed
   * value for this transfer.
   */
  private void updateTotalSize(ArrayList<String> files) {
    mTotalSize = mSelectedSize;
  }

  /**
   * Runs from the pin dialog's confirm button. A matched pin turns the pin requirement off for
   * later transfers and starts the upload; otherwise only an error toast is shown.
   */
  private void onPincodeVerified() {
    if (mPincodeConfirmed) {
      PreferenceUtils.putBooleanPref(KEY_NEED_INPUT_PINCODE, false);
      showProgressDialog();
      startTransfer(selectedAudio);
    } else {
      ToastUtils.showToastResource(R.string.pic_need_input_pincode_error);
    }
  }

  private void requestStoragePermission() {
    // Runtime permissions exist only from Android M; earlier versions grant them at install, so
    // loading starts at once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // Hides an earlier permission-denied message before checking again.
      if (messageHelper.isShown()) {
        messageHelper.hide();
      }
      if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        loadAudioFiles();
      } else {
        // The answer arrives in onRequestPermissionsResult, which calls this method again on a
        // grant.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},STORAGE_PERMISSION_REQ);
      }
    } else {
      loadAudioFiles();
    }
  }

  private void hideLoading() {
    loadingBar.setVisibility(View.GONE);
  }

  private void loadAudioFiles() {
    showLoading();
    // The presenter answers through onAudioListLoaded, which hides the loading bar again.
    presenter.loadAudios();
  }

  private void showLoading() {
    loadingBar.setVisibility(View.VISIBLE);
  }

  private void showFragment(List<MediaItem> audios) {
    audioSelecFragment = MultiAudioSelectorFragment.newInstance(audios);
    FragmentManager fragmentManager = getFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // 绑定到根布局
    transaction.add(R.id.content, audioSelecFragment, "MultiAudioSelectorFragment");
    // commitAllowingStateLoss does not throw if the activity state has already been saved, but the
    // add can then be lost when the activity is restored.
    transaction.commitAllowingStateLoss();
  }

  private void showPincodeDialog() {
    View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_pincode, null);
    OtpView pincodeText = view.findViewById(R.id.pincode);
    pinErrorText = view.findViewById(R.id.pincode_error);

    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
    // Cancel asks the presenter to set the TV input source; confirm acts only on the flag set by
    // onOtpCompleted.
    pinDialog = builder.setTitle(R.string.pic_input_pincode)
      .setMessage(R.string.pic_input_pincode_hint)
      .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          presenter.setTvInputSource();
        }
      }).setPositiveButton(R.string.confirm_connect, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          onPincodeVerified();
        }
      }).setView(view).create();
    pinDialog.show();
    pincodeText.setFocusable(true);
    pincodeText.setFocusableInTouchMode(true);
    pincodeText.requestFocus();
    InputMethodManager inputManager =
      (InputMethodManager) pincodeText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // The keyboard request is posted 500 ms later, after the dialog is shown and the pin field has
    // asked for focus.
    pincodeText.postDelayed(new Runnable() {
      @Override
      public void run() {
        inputManager.showSoftInput(pincodeText, 0);
      }
    }, 500);
    // Each completed entry goes to onOtpCompleted for comparison.
    pincodeText.setOtpCompletionListener(this);
    // Outside touches do not close the dialog, so the pin flow ends through a button or the back
    // key.
    pinDialog.setCanceledOnTouchOutside(false);
    pinDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        Log.d("PincodeDialog", "pincode input canceled");
      }
    });
    pinDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Delete hides the mismatch message; returning false still passes the key on to the input
        // field.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
          pinErrorText.setVisibility(View.INVISIBLE);
        }
        return false;
      }
    });
  }

  /**
   * Builds a non-cancelable dialog whose views onFileCountChanged and onTransferProgress update
   * later, and whose cancel button asks the presenter to stop the upload.
   */
  private void showProgressDialog() {
    View view = LayoutInflater.from(this).inflate(R.layout.layout_progress_dialog, null);
    countText = view.findViewById(R.id.curPicIndex);
    TextView allPicCountText = view.findViewById(R.id.allPicCount);
    TextView cannelBtn = view.findViewById(R.id.btnCancelCast);
    percentText = view.findViewById(R.id.pgText);
    percentText.setText("0%");
    allPicCountText.setText(String.valueOf(selectedAudio.size()));
    progressBar = view.findViewById(R.id.indeterminate_progress_bar);
    // The bar runs from 0 to 100 to match the whole-number percent computed in onTransferProgress.
    progressBar.setMax(100);
    progressBar.setProgress(0);
    cannelBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        presenter.cancelUpload();
      }
    });

    // Forces the dark dialog theme when the system is in night mode.
    boolean nightMode = WifiApHelper.isNightMode(this);
    OPAlertDialog.Builder builder = new OPAlertDialog.Builder(this);
    progressDialog = builder.setTitle(getString(R.string.please_wait))
      .setView(view)
      .setOnCancelListener(null)
      .setOnlyDarkTheme(nightMode)
      .create();
    progressDialog.setCancelable(false);
    progressDialog.show();
  }

  /**
   * With items selected, the title is the selected-count string followed by the formatted byte
   * size in parentheses, and a back arrow is shown; with none, the plain title returns and the
   * icon is cleared with 0.
   */
  private void updateTitle(int count) {
    if (count > 0) {
      String fileSize = Formatter.formatFileSize(this, mSelectedSize);
      toolbar.setTitle(getString(R.string.picker_selected_num, count) + " (" + fileSize + ")");
      setHomeIcon(R.drawable.ic_oneplus_back);
    } else {
      toolbar.setTitle(R.string.audio_picker_title);
      setHomeIcon(0);
    }
  }

  @Override
  public void onLoadingShown() {
    loadingBar.setVisibility(View.VISIBLE);
  }

  @Override
  protected void initView() {

  }

  @Override
  protected AudioPickerPresenter createPresenter() {
    return new AudioPickerPresenter(this);
  }

  /**
   * The presenter's upload call runs on a new thread, not the UI thread. files is the same list
   * object as selectedAudio.
   */
  private void startTransfer(ArrayList<String> selectedAudio) {
    updateTotalSize(selectedAudio);
    final ArrayList<String> files = selectedAudio;
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        ConnectAnalytics.traceFiletransferType(1);
        presenter.uploadFiles(files);
      }
    });
    thread.start();
  }

  @Override
  public void onItemSelected(MediaItem mediaItem) {
    String key;
    // Keys follow the same Q-or-later rule as onItemDeselected; any other key would make removal
    // miss.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      key = mediaItem.getContentUri();
    } else {
      key = mediaItem.getPath();
    }
    // Selecting an item that is already selected changes neither the list nor the size, so no size
    // is counted twice.
    if (!selectedAudio.contains(key)) {
      selectedAudio.add(key);
      mSelectedSize += mediaItem.getSize();
    }
    updateTitle(selectedAudio.size());
  }

  @Override
  public void onItemDeselected(MediaItem mediaItem) {
    String key;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      key = mediaItem.getContentUri();
    } else {
      key = mediaItem.getPath();
    }
    // Deselecting an item that is not selected changes nothing, so mSelectedSize stays the sum
    // over selected items.
    if (selectedAudio.contains(key)) {
      selectedAudio.remove(key);
      mSelectedSize -= mediaItem.getSize();
    }
    updateTitle(selectedAudio.size());
  }

  @Override
  public void onLoadingHidden() {
    loadingBar.setVisibility(View.GONE);
  }

  @Override
  public void onDeviceSelected(OPTVDevice device) {

  }

  @Override
  public void onDeviceRemoved(OPTVDevice device) {

  }

  @Override
  public void onStateChanged(int state) {

  }

  @Override
  public void onAudioListLoaded(List<MediaItem> audios) {
    // The list handling runs on the UI thread because it touches views and adds a fragment.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // A null or empty result shows the default error view instead of a list.
        if (ArrayUtils.isEmpty(audios)) {
          hideLoading();
          messageHelper.showDefaultError();
          return;
        }
        // Returns -1 when o1 has the larger date, so newer items come first; dates 300, 100, 200
        // sort to 300, 200, 100.
        Collections.sort(audios, new Comparator<MediaItem>() {
          @Override
          public int compare(MediaItem o1, MediaItem o2) {
            if (o1.getDate() > o2.getDate()) {
              return -1;
            } else if (o1.getDate() == o2.getDate()) {
              return 0;
            } else {
              return 1;
            }
          }
        });
        hideLoading();
        audioList = audios;
        showFragment(audioList);
      }
    });
  }

  @Override
  public void onTransferComplete() {
    ConnectAnalytics.traceFiletransferResult(true);
    progressDialog.dismiss();
    // After a successful upload, the selection, its byte total and the fragment's checks are all
    // cleared.
    selectedAudio.clear();
    // Posted to the Handler made when the activity was created, so the title and toast run on that
    // thread's looper.
    handler.post(new Runnable() {
      @Override
      public void run() {
        updateTitle(selectedAudio.size());
        ToastUtils.showToastThrottled(getString(R.string.pic_send_complete));
      }
    });
    mSelectedSize = 0;
    audioSelecFragment.clearSelection();
  }

  protected void setHomeIcon(int res) {
    ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      actionBar.setHomeAsUpIndicator(res);
    }
  }

  @Override
  public void onFileCountChanged(final int count) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        MultiAudioSelectorActivity.this.countText.setText(String.valueOf(count));
      }
    });
  }

  @Override
  public void onTransferProgress(final long transferredSize) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Pattern "00" prints a whole number of at least two digits: 2,500,000 of 10,000,000 bytes
        // gives 25.0, printed "25", and the bar shows 25%.
        DecimalFormat df = new DecimalFormat("00");
        String percent = df.format(transferredSize / (float) mTotalSize * 100);
        TvLog.logDebug("MultiAudioSelector", "transferredSize:" + transferredSize + "   mTotalSize:" + mTotalSize + "  num:" + Integer.parseInt(percent));
        int num = Integer.parseInt(percent);
        progressBar.setProgress(num);
        percentText.setText(num + "%");
      }
    });

  }

  @Override
  public void onPincodeFailed() {
    ToastUtils.showToastThrottled("Obtain pinCode failed...");
  }

  @Override
  public void onTransferFailed() {
    ConnectAnalytics.traceFiletransferResult(false);
    progressDialog.dismiss();
    ToastUtils.showToastThrottled(getString(R.string.pic_send_failed));
  }

  @Override
  public void onPincodeReceived(String pincode) {
    // Each new pin clears the earlier confirmation, so a match against an older pin does not carry
    // over.
    pinCode = pincode;
    mPincodeConfirmed = false;
    showPincodeDialog();
  }

  @Override
  public void onOtpCompleted(String pincode) {
    // A mismatch, or any entry before a pin arrived, shows the error text and leaves the confirm
    // button unable to start a transfer.
    if (pinCode == null || !pinCode.equals(pincode)) {
      pinErrorText.setVisibility(View.VISIBLE);
      mPincodeConfirmed = false;
      return;
    }
    mPincodeConfirmed = true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    toolbar.setTitle(R.string.audio_picker_title);
    loadingBar = findViewById(R.id.loading_progress);
    contentView = findViewById(R.id.content);
    floatingButton = findViewById(R.id.message_tip_layout_btn_control);
    floatingButton.setVisibility(View.VISIBLE);
    floatingButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(MultiAudioSelectorActivity.this, OPRemoteActivity.class);
        intent.putExtra("extra_start_mode", 0);
        startActivity(intent);
      }
    });
    // Created before requestStoragePermission, which may hide it.
    messageHelper = new EmptyViewManager(this, contentView);
    requestStoragePermission();
    screenModel = ControlModel.getInstance();
    // Removed again in onDestroy, so onRefresh reacts only while this activity exists.
    screenModel.addDeviceListener(this);

  }

  @Override
  public void onRefresh() {
    TvLog.logDebug("MultiAudioSelector", "onDeviceChange");
    OPTVDevice currentDevice = screenModel.getCurrentDevice();
    // A missing or disconnected device cancels any upload and closes the screen.
    if (currentDevice == null || !currentDevice.isConnected()) {
      TvLog.logDebug("MultiAudioSelector", "no device is connect info=" + currentDevice);
      presenter.cancelUpload();
      this.finish();
      return;
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_picker, menu);
    doneMenuItem = menu.findItem(R.id.done);
    // Sets the title once the menu exists, reflecting any selection made so far.
    updateTitle(selectedAudio.size());
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    screenModel.removeDeviceListener(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.done) {
      if (selectedAudio.size() == 0) {
        ToastUtils.showToastThrottled("Please select at least one audio");
        return true;
      }
      // The preference defaults to true, so a pin is asked for until one has matched. The
      // presenter answers with onPincodeReceived or onPincodeFailed.
      if (PreferenceUtils.getBooleanPref(KEY_NEED_INPUT_PINCODE, true)) {
        presenter.requestPinCode();
      } else {
        showProgressDialog();
        startTransfer(selectedAudio);
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (STORAGE_PERMISSION_REQ == requestCode) {
      // Only the first result is read, which belongs to WRITE_EXTERNAL_STORAGE as requested. A
      // grant re-enters requestStoragePermission, which now loads the audio; a denial shows a
      // title-only message.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        requestStoragePermission();
      } else {
        messageHelper.showTitleOnly(getString(R.string.msg_permission_denied));
      }
    }
  }

  @Override
  public void onProgress(int progress) {

  }

  @Override
  public void onError(int errCode) {

  }

  @Override
  public void onAppListLoaded(List<AppInfo> appInfos) {

  }
}
