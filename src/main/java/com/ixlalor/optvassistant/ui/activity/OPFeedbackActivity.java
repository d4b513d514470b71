/*
 * Collects a feedback report and submits it through FeedbackPresenter: a chosen category, a text
 * description, images from camera or gallery, device details and device logs. onCreate asks the
 * presenter for categories and device info, and showFeedbackInfo then requests the logs.
 * onLogReady or onLogObtained sets logReady and wakes any thread waiting on logLock. The submit
 * button sends at once if logs are in, and otherwise a background thread waits for them. Images
 * are kept as strings in imagePaths, shared with PhotoAdapter, and permission and activity results
 * are routed by request codes 105, 107, 108, 1000 and 1001.
 */
package com.ixlalor.optvassistant.ui.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.lib.app.OPAlertDialog;
import com.ixlalor.lib.app.OPProgressDialog;
import com.ixlalor.lib.widget.OPToast;
import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.adapter.FeedbackAdapter;
import com.ixlalor.optvassistant.adapter.PhotoAdapter;
import com.ixlalor.optvassistant.base.BaseBarActivity;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.callback.FeedbackListener;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.selector.ImageSelectorBuilder;
import com.ixlalor.optvassistant.ui.presenter.FeedbackPresenter;
import com.ixlalor.optvassistant.utils.AppExecutors;
import com.ixlalor.optvassistant.utils.DensityUtils;
import com.ixlalor.optvassistant.utils.DialogUtils;
import com.ixlalor.optvassistant.utils.FullyGridLayoutManager;
import com.ixlalor.optvassistant.utils.StorageUtils;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.optvassistant.vod.model.bean.response.FeedbackCategory;
import com.ixlalor.optvassistant.widget.GridSpacingItemDecoration;
import com.ixlalor.tv.call.api.bean.FeedbackInfo;
import com.ixlalor.tv.util.TvLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OPFeedbackActivity extends BaseBarActivity implements FeedbackListener, View.OnScrollChangeListener, PhotoAdapter.PhotoActionListener, View.OnClickListener {

    private static final String TAG = "OPFeedbackActivity";
    protected Toolbar toolbar;
    private ViewGroup contentContainer;
    private ScrollView scrollView;
    private TextView infoText;
    private RecyclerView categoryList;
    private RecyclerView imageList;
    private EditText descriptionInput;
    private Button submitButton;

    private FeedbackAdapter categoryAdapter;
    private PhotoAdapter imageAdapter;

    /**
     * The same list instance is given to FeedbackAdapter, so it is updated in place and never
     * reassigned.
     */
    private List<FeedbackCategory> categories = new ArrayList<>();

    private ArrayList<String> imagePaths = new ArrayList<>();

    private FeedbackPresenter feedbackPresenter;

    /**
     * startCameraCapture sets one of these two, depending on API level. onActivityResult for
     * request 1000 uses it and then clears it.
     */
    private Uri pendingImageUri;
    private File pendingImageFile;

    private OPProgressDialog progressDialog;
    private OPAlertDialog loadingDialog;
    /**
     * Becomes true once either log callback fires. The submit path and the waiting thread read it,
     * and onCreate resets it.
     */
    private boolean logReady = false;

    private FeedbackInfo feedbackInfo;
    /**
     * Stays null when logs could not be obtained, in which case the submission goes ahead without
     * them.
     */
    private String logContent;

    /**
     * Monitor shared by the submit thread's wait and the notify calls in the two log callbacks.
     */
    private final Object logLock = new Object();
    /**
     * Inserts an empty MediaStore image row for the camera to write into, on the external volume
     * when it is mounted and otherwise the internal one. ContentResolver.insert may return null
     * instead of a URI.
     */
    private Uri createImageUri() {
        Uri imageUri = null;
        String status = Environment.getExternalStorageState();
        if(status.equals(Environment.MEDIA_MOUNTED)) {
            imageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            imageUri = this.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }

        return imageUri;
    }

    @Override
    public void onLogObtained() {
        ToastUtils.showToastResource(R.string.report_fail);
        // Marks logs as done with no content, so a waiting submission is released and sends
        // without logs.
        logContent = null;
        logReady = true;

        // notify must run while holding logLock. It wakes the single waiting thread started from
        // onClick, if there is one.
        synchronized (logLock) {
            logLock.notify();
        }
    }

    @Override
    public void showCategories(List<FeedbackCategory> categories) {
        // Copies into the shared list rather than replacing it, keeping the adapter's reference
        // valid.
        this.categories.clear();
        this.categories.addAll(categories);
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onReportFailed() {
        ToastUtils.showToastThrottled("report failure");
        // Dismissing the non-cancelable progress dialog gives the screen back so the user can
        // submit again.
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ConnectAnalytics.traceFeedbackResult(false);
    }

    @Override
    public void onPhotoClick(int position) {
        String imagePath = imagePaths.get(position);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // Camera entries on Q and later, and possibly picker entries, are content URIs. File
            // paths are wrapped through the app's FileProvider authority (package name plus
            // ".fileProvider"), and the read grant lets the viewer open them.
            Uri uri = imagePath.startsWith("content://") ? Uri.parse(imagePath)
                    : FileProvider.getUriForFile(this, getPackageName()+".fileProvider", new File(imagePath));
            intent.setDataAndType(uri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }catch (Exception e){
            // A missing viewer app or a path outside the provider's roots ends here and is only
            // logged.
            e.printStackTrace();
            TvLog.logError(TAG,"ERROR START ACTIVITY: "+e);
        }
    }

    public void startCameraCapture(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // On Q and later the photo goes into a MediaStore row. Earlier versions use a file from
        // StorageUtils exposed through FileProvider, and the camera starts only if that file
        // exists.
        if (isAndroidQOrLater()) {
            Uri uri = createImageUri();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            pendingImageUri = uri;
            startActivityForResult(intent, requestCode);
        } else {
            try {
                File imageFile = StorageUtils.createImageFile(this);
                if (imageFile.exists()) {
                    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", imageFile);
                    intent.putExtra (MediaStore.EXTRA_OUTPUT, uri);
                    pendingImageFile = imageFile;
                    startActivityForResult(intent, requestCode);
                }
            }catch(Exception ex){
                ex.printStackTrace();
                TvLog.logError(TAG,"startCaptureCamera ERROR: "+ex);
            }
        }
    }

    @Override
    public void onLogReady(String logs) {
        logContent = logs;
        logReady = true;
        synchronized (logLock) {
            logLock.notify();
        }
    }

    @Override
    public void onAddClick() {
        new OPAlertDialog.Builder(this).setTitle(R.string.title_select_upload_image)
        .setItems(R.array.upload_image_types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item indices follow the upload_image_types array: 0 takes a photo, 1 picks from
                // the gallery.
                if (which == 0) {
                    requestCameraPermission();
                } else if (which == 1) {
                    // Runtime permissions exist only from Android M, so older versions open the
                    // picker directly. In onRequestPermissionsResult only the first grant result,
                    // for write access, decides the outcome.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            openImagePicker();
                        } else {
                            requestPermissions(new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE }, 108);
                        }
                    }else{
                        openImagePicker();
                    }
                }
            }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 107) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
            } else {
                OPToast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 108) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker();
            } else {
                OPToast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode == 105) {
            // A denied camera permission (105) ends silently, while codes 107 and 108 show a
            // toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCameraCapture(1000);
            }
        }
    }

    private boolean hasCameraPermission() {
        return checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    private void requestCameraPermission() {
        if (hasCameraPermission()) {
            startCameraCapture(1000);
        } else {
            requestPermissions(new String[]{ Manifest.permission.CAMERA }, 105);
        }
    }

    private void openImagePicker() {
        // The current list is passed in, so the result for request 1001 can replace imagePaths
        // wholesale.
        ImageSelectorBuilder.getInstance()
                .setMaxCount(9)
                .setSingleSelectMode()
                .setDefaultList(imagePaths)
                .setSelectType(0)
                .start(this, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1000){
            // On cancel the pre-created file (pre-Q) or MediaStore row (Q and later) is removed.
            if(resultCode != RESULT_OK) {
                if (pendingImageUri != null) {
                    getContentResolver().delete(pendingImageUri, null, null);
                }
                // Deletion repeats until the file is gone or a delete succeeds; a success nulls
                // the field, which ends the loop.
                while (pendingImageFile != null && pendingImageFile.exists()) {
                    if (pendingImageFile.delete()) {
                        pendingImageFile = null;
                    }
                }
            }else if (isAndroidQOrLater()) {
                if (pendingImageUri != null) {
                    // The scan broadcast lets the gallery index the new photo. The entry is
                    // appended and only the last adapter position is notified.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, pendingImageUri);
                    sendBroadcast(intent);
                    imagePaths.add(pendingImageUri.toString());
                    imageAdapter.notifyItemInserted(imagePaths.size() - 1);
                }
            } else {
                if (pendingImageFile != null) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pendingImageFile));
                    sendBroadcast(intent);
                    imagePaths.add(pendingImageFile.getAbsolutePath());
                    imageAdapter.notifyItemInserted(imagePaths.size() - 1);
                }
            }
            // Both pending fields are cleared whatever the result, so the next capture starts
            // clean.
            pendingImageUri = null;
            pendingImageFile = null;
        }else if(requestCode == 1001 && resultCode == RESULT_OK){
            // "select_result" carries the whole selection, which replaces the list instead of
            // adding to it.
            ArrayList<String> selects = data.getStringArrayListExtra("select_result");
            imagePaths.clear();
            imagePaths.addAll(selects);
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.submit_feedback){
            // A negative position means no category has been selected yet.
            if(categoryAdapter.getSelectedPosition() < 0){
                ToastUtils.showToastResource(R.string.feedback_category_select_null);
                return;
            }
            FeedbackCategory category = categories.get(categoryAdapter.getSelectedPosition());
            // The dialog cannot be cancelled and stays up until onReportSuccess or onReportFailed
            // dismisses it.
            progressDialog.show();
            if(logReady){
                // Log puller may be called before submit feedback, in this case we'll submit previously obtained logs.
                TvLog.logDebug(TAG, "feedback log obtained success,report immediately");
                feedbackPresenter.submitFeedback(feedbackInfo, category, descriptionInput.getText().toString(), logContent, imagePaths);
            }else{
                // If log still not available now, wait for new logs.
                AppExecutors.getInstance().getCachedThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on a pooled thread, never the UI thread. The while loop
                        // rechecks logReady, so the wait is skipped when logs arrived first and
                        // resumed after a spurious wake-up.
                        synchronized (logLock) {
                            try {
                                TvLog.logDebug(TAG, "feedback log is requesting ,wait...");
                                while (!logReady) {
                                    logLock.wait();
                                }
                                TvLog.logDebug(TAG, "feedback log requesting end ,start report...");
                                // category was fixed at click time, so changing the selection
                                // afterwards does not affect this submission.
                                feedbackPresenter.submitFeedback(feedbackInfo, category, descriptionInput.getText().toString(), logContent, imagePaths);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);
        setTitleRes(R.string.feedback_title);

        scrollView = findViewById(R.id.scrollView);
        contentContainer = findViewById(R.id.content);
        infoText = findViewById(R.id.info);
        categoryList = findViewById(R.id.category_list);
        imageList = findViewById(R.id.image_list);
        descriptionInput = findViewById(R.id.description_input);
        submitButton = findViewById(R.id.submit_feedback);

        scrollView.setOnScrollChangeListener(this);
        submitButton.setOnClickListener(this);
        // Two-column category grid and four-column image grid, both with nested scrolling off so
        // they move with the surrounding ScrollView. Category spacing is 13 dp converted to
        // pixels.
        categoryList.setLayoutManager(new FullyGridLayoutManager(this, 2));
        categoryList.setHasFixedSize(true);
        categoryList.setNestedScrollingEnabled(false);
        categoryList.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtils.dp2px(this, 13), DensityUtils.dp2px(this, 13), false));
        categoryAdapter = new FeedbackAdapter(this, categories);
        categoryList.setAdapter(categoryAdapter);

        imageList.setLayoutManager(new FullyGridLayoutManager(this, 4));
        imageList.setHasFixedSize(true);
        imageList.setNestedScrollingEnabled(false);
        imageList.addItemDecoration(new GridSpacingItemDecoration(4, getResources().getDimensionPixelOffset(R.dimen.oneplus_contorl_padding_space2),
                getResources().getDimensionPixelOffset(R.dimen.oneplus_contorl_padding_space2), false));
        imageAdapter = new PhotoAdapter(this, imagePaths, this);
        imageList.setAdapter(imageAdapter);

        progressDialog = new OPProgressDialog(this);
        progressDialog.setMessage(getString(R.string.feedback_dialog_message));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Only categories and device info are requested here; the log request follows from
        // showFeedbackInfo.
        feedbackPresenter = new FeedbackPresenter(this);
        feedbackPresenter.attachView(this);
        feedbackPresenter.loadFeedbackCategories();
        feedbackPresenter.fetchFeedbackInfo();

        // This dialog blocks the screen until showFeedbackInfo dismisses it.
        loadingDialog = DialogUtils.createProgressDialog(this, false);
        loadingDialog.show();
        // Reset so that a submit before any log callback takes the waiting path.
        logReady = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(feedbackPresenter != null){
            feedbackPresenter.detachView();
            feedbackPresenter = null;
        }
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // canScrollVertically(-1) is true whenever content is scrolled away from the top, so the
        // toolbar gets a shadow then and lies flat at the top.
        if(v.canScrollVertically(-1)){
            toolbar.setElevation(getResources().getDimension(R.dimen.oneplus_contorl_shadow_z5));
        }else{
            toolbar.setElevation(0);
        }
    }

    @Override
    public void onReportSuccess() {
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The success screen starts before this one finishes, so leaving it does not return here.
        startActivity(new Intent(this, OPFeedbackSuccessActivity.class));
        finish();
        ConnectAnalytics.traceFeedbackResult(true);
    }

    @Override
    public void showFeedbackInfo(FeedbackInfo info) {
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        // Stored for submitFeedback. The log fetch starts only at the end of this method, so the
        // info is always set before either log callback.
        feedbackInfo = info;
        OPTVDevice device = ControlModel.getInstance().getCurrentDevice();
        String sn;
        // Old-platform devices report their name through getTvName, others through getDeviceName.
        // The name fills the third placeholder of feedback_info, after mode and serial number.
        if(device!= null && device.isOldPlatform()){
            sn = info.getTvName();
        }else{
            sn = info.getDeviceName();
        }
        infoText.setText(String.format(getString(R.string.feedback_info), info.getMode(), info.getSn(), sn, info.getRomVersion()));
        feedbackPresenter.fetchFeedbackLog();
    }

    @Override
    public void onPhotoRemove(int position) {
        // Positions after the removed item shift down, so the whole list is refreshed instead of
        // one item.
        imagePaths.remove(position);
        imageAdapter.notifyDataSetChanged();
    }
}
