/*
 * Loads the device's local videos and uploads chosen files to a TV, reporting each stage to an
 * attached ItemSelectListener view. loadVideos reads the list from LocalVideoModel on a background
 * executor. requestPinCode asks the TV for a pin, with a 5-second handler timeout that reports
 * failure if no reply arrives. uploadFiles sends paths one at a time, adding progress to a byte
 * total reset per batch. Each view callback is guarded by isViewAttached.
 */
package com.ixlalor.optvassistant.selector;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.callback.ItemSelectListener;
import com.ixlalor.optvassistant.presenter.DeviceListProvider;
import com.ixlalor.optvassistant.localvideo.LocalVideo;
import com.ixlalor.optvassistant.localvideo.LocalVideoModel;
import com.ixlalor.optvassistant.selector.model.ImageFolder;
import com.ixlalor.optvassistant.utils.AppExecutors;
import com.ixlalor.optvassistant.utils.FileRequestBody;
import com.ixlalor.optvassistant.utils.ProgressRequestBody;
import com.ixlalor.tv.call.api.ModeListener;
import com.ixlalor.tv.call.api.TvApiClient;
import com.ixlalor.tv.util.TvLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class VideoPickerPresenter extends BasePresenter<ItemSelectListener> {
    private static final String TAG = "VideoPickerPresenter";
    private Context context;
    private ArrayList<ImageFolder> folders = new ArrayList<>();

    /**
     * Running byte total for the current uploadFiles batch, summed across files.
     */
    private long uploadedBytes = 0;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that created
     * the presenter.
     */
    private Handler handler = new Handler();
    /**
     * Runs only if no pin reply removed it in time. It shows the same error as a failed reply.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isViewAttached()) {
                getView().hideLoadingView();
                getView().onPincodeError();
            }
        }
    };
    private DeviceListProvider videoRepository;


    public VideoPickerPresenter(Context context) {
        this.context = context;
        this.videoRepository = new LocalVideoModel();
    }


    /**
     * Example: progress callbacks of 500 and then 700 bytes make the view receive 500 and 1200.
     */
    private void updateProgress(long size) {
        uploadedBytes += size;
        if (isViewAttached()) {
            getView().onProgressUpdated(uploadedBytes);
        }
    }

    /**
     * A "content" path is resolved as a document URI, while any other path must exist on disk. If
     * neither resolves, the method returns false without notifying the view.
     */
    private boolean uploadFile(String path) {
        final ProgressRequestBody.ProgressListener listener = (size) -> {
            updateProgress(size);
        };
        RequestBody requestBody = null;
        String filename = null;
        if (path.startsWith("content")) {
            androidx.documentfile.provider.DocumentFile documentFile = androidx.documentfile.provider.DocumentFile.fromSingleUri(OPTVAssistApp.getAppContext(), Uri.parse(path));
            if (documentFile == null) {
                return false;
            }
            filename = documentFile.getName();
            requestBody = new FileRequestBody(path, "multipart/form-data", listener);
        } else {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
            filename = file.getName();
            requestBody = new ProgressRequestBody(file, "multipart/form-data", listener);
        }
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", filename, requestBody);
        // Every video goes up with the "video/mp4" type, whatever the file actually is. The
        // boolean result is returned synchronously.
        boolean success = TvApiClient.getInstance().uploadFile("video/mp4", body);
        if (!success) {
            return false;
        }
        return true;
    }

    public void cancelUpload() {
        TvApiClient.getInstance().cancelUpload();
    }


    /**
     * The view receives the list from the executor's worker thread, not from the caller's thread.
     */
    public void loadVideos() {
        AppExecutors.getInstance().getSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<LocalVideo> all = videoRepository.getDeviceItems();
                if (isViewAttached()) {
                    getView().onVideosLoaded(all);
                }
            }
        });
    }

    public void setTvInputSource() {
        // Sets volume level 0. uploadFiles sets level 2 after a completed batch.
        TvApiClient.getInstance().setVolumeLevel(0);
    }

    public void requestPinCode() {
        if (isViewAttached()) {
            // The timeout is armed only when a view is attached, but the request is sent
            // regardless.
            handler.postDelayed(timeoutRunnable, 5000);
            getView().showLoadingView();
        }
        TvApiClient.getInstance().requestPinCode(new ModeListener() {
            @Override
            public void onMode(int i) {
                handler.removeCallbacks(timeoutRunnable);
                // A mode of 500 or 0 counts as failure. Any other value is itself the pin, so 4821
                // becomes "4821".
                if (i == 500 || i == 0) {
                    if (isViewAttached()) {
                        getView().hideLoadingView();
                        getView().onPincodeError();
                    }
                } else {
                    if (isViewAttached()) {
                        getView().hideLoadingView();
                        getView().onPincodeReceived(String.valueOf(i));
                    }
                }

            }

            @Override
            public void onEvent(int i) {
                // An event reply always ends the request as a failure.
                handler.removeCallbacks(timeoutRunnable);
                if (isViewAttached()) {
                    getView().hideLoadingView();
                    getView().onPincodeError();
                }
                TvLog.logDebug(TAG, "PINCODE GETTING FAILED..");
            }
        });
    }

    /**
     * Runs on the caller's thread. The view gets counts 1, 2, 3 and so on, each before that file
     * uploads. The first failure reports onTransferError and skips both the remaining paths and
     * completion. An empty list completes at once.
     */
    public void uploadFiles(ArrayList<String> selectedFiles) {
        uploadedBytes = 0;
        TvLog.logDebug(TAG, "upload2Tv " + selectedFiles.size());
        boolean completed = true;
        int index = 0;
        Iterator<String> iterator = selectedFiles.iterator();
        while (iterator.hasNext()) {
            String filePath = iterator.next();
            index++;
            if (isViewAttached()) {
                getView().onCountUpdated(index);
            }
            if (!uploadFile(filePath)) {
                completed = false;
                if (isViewAttached()) {
                    getView().onTransferError();
                }
                break;
            }
        }
        if (completed) {
            if (isViewAttached()) {
                getView().onTransferFinished();
                // The volume change is made only if a view is still attached at the end.
                TvApiClient.getInstance().setVolumeLevel(2);
            }
        }
    }

}
