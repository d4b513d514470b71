/*
 * Lets the user pick audio files and send them to a TV through TvApiClient, reporting each stage
 * to an attached MediaSelectListener view. loadAudios scans on a background executor and hands the
 * list to the view. requestPinCode asks the TV for a pin, with a 5-second handler timer that
 * reports failure if no reply arrives. uploadFiles then sends the chosen paths one at a time,
 * adding progress to an uploadedBytes total that is reset at the start of each batch. Each view
 * callback is guarded by isViewAttached, so a detached view simply misses the event.
 */
package com.ixlalor.optvassistant.selector;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.callback.MediaSelectListener;
import com.ixlalor.optvassistant.selector.model.AudioLoader;
import com.ixlalor.optvassistant.selector.model.MediaItem;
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

public class AudioPickerPresenter extends BasePresenter<MediaSelectListener> {
    private static final String TAG = "AudioPickerPresenter";
    private Context context;
    private AudioLoader audioScanner;
    /**
     * Running byte count for the current uploadFiles batch. Each progress callback adds to it, so
     * the view sees a total across all files of the batch rather than a count per file.
     */
    private long uploadedBytes = 0;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that created
     * the presenter.
     */
    private Handler handler = new Handler();
    /**
     * Runs only if no pin reply removed it within the delay set in requestPinCode. It shows the
     * same failure as an explicit error reply.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isViewAttached()) {
                getView().onLoadingHidden();
                getView().onPincodeFailed();
            }
        }
    };

    public AudioPickerPresenter(Context context) {
        this.context = context;
        audioScanner = new AudioLoader();
    }

    /**
     * Example: progress callbacks of 100, 200 and then 50 bytes make the view receive 100, 300 and
     * 350.
     */
    private void updateProgress(long size) {
        uploadedBytes += size;
        if (isViewAttached()) {
            getView().onTransferProgress(uploadedBytes);
        }
    }

    /**
     * Paths starting with "content" are sent through a content-URI body, and anything else is read
     * as a plain file. An unresolvable source returns false without notifying the view. The
     * caller reports every failure.
     */
    private boolean uploadFile(String path) {
        // Both body kinds report written chunks through this listener into the batch total.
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
        // The result comes back as a plain boolean, so each file's upload is settled before
        // uploadFiles moves on to the next path.
        boolean success = TvApiClient.getInstance().uploadFile("audio/*", body);
        if (!success) {
            return false;
        }
        return true;
    }

    public void cancelUpload() {
        TvApiClient.getInstance().cancelUpload();
    }

    /**
     * The scan runs on the shared single-thread executor. The view callback is made from that
     * worker thread, not from the thread that called loadAudios.
     */
    public void loadAudios() {
        AppExecutors.getInstance().getSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<MediaItem> all = audioScanner.queryAudios();
                if (isViewAttached()) {
                    getView().onAudioListLoaded(all);
                }
            }
        });
    }

    public void setTvInputSource() {
        // Sets volume level 0 on the TV. uploadFiles sets level 3 after a batch completes.
        TvApiClient.getInstance().setVolumeLevel(0);
    }

    public void requestPinCode() {
        if (isViewAttached()) {
            // The timeout is armed only when a view is attached, but the request itself is sent
            // either way.
            handler.postDelayed(timeoutRunnable, 5000);
            getView().onLoadingShown();
        }
        TvApiClient.getInstance().requestPinCode(new ModeListener() {
            @Override
            public void onMode(int i) {
                // Removing the timeout first means a reply that arrives in time prevents the timed
                // failure from also reaching the view.
                handler.removeCallbacks(timeoutRunnable);
                // A mode of 500 or 0 counts as failure. Any other value is itself the pin, so a
                // mode of 4821 reaches the view as "4821".
                if (i == 500 || i == 0) {
                    if (isViewAttached()) {
                        getView().onLoadingHidden();
                        getView().onPincodeFailed();
                    }
                } else {
                    if (isViewAttached()) {
                        getView().onLoadingHidden();
                        getView().onPincodeReceived(String.valueOf(i));
                    }
                }

            }

            @Override
            public void onEvent(int i) {
                // An event reply is always treated as a failed pin request, whatever its value.
                handler.removeCallbacks(timeoutRunnable);
                if (isViewAttached()) {
                    getView().onLoadingHidden();
                    getView().onPincodeFailed();
                }
                TvLog.logDebug(TAG, "PINCODE GETTING FAILED..");
            }
        });
    }


    /**
     * Runs on the caller's thread. The count starts at 1, so with three paths the view sees 1, 2
     * and 3, each just before that file uploads. The first failing path stops the loop, reports
     * onTransferFailed, and skips both the remaining paths and the completion step. An empty list
     * goes straight to completion.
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
                getView().onFileCountChanged(index);
            }
            if (!uploadFile(filePath)) {
                completed = false;
                if (isViewAttached()) {
                    getView().onTransferFailed();
                }
                break;
            }
        }
        if (completed) {
            if (isViewAttached()) {
                getView().onTransferComplete();
                // The volume change is made only if a view is still attached when the batch ends.
                TvApiClient.getInstance().setVolumeLevel(3);
            }
        }
    }



}
