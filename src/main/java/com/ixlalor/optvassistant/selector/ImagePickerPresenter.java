/*
 * Lists the device's JPEG and PNG images grouped by folder and uploads chosen files to a TV,
 * reporting to an AppSelectListener view. loadFolders starts a framework loader whose callbacks
 * query MediaStore, newest first. Those callbacks build the folders list kept in this presenter
 * and hand it to the view once. requestPinCode arms a 5-second handler timeout that any pin reply
 * cancels. uploadFiles then sends paths one at a time, adding progress to a byte total reset per
 * batch. Each view callback is skipped when no view is attached.
 */
package com.ixlalor.optvassistant.selector;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.callback.AppSelectListener;
import com.ixlalor.optvassistant.selector.model.Image2;
import com.ixlalor.optvassistant.selector.model.ImageFolder;
import com.ixlalor.optvassistant.utils.FileRequestBody;
import com.ixlalor.optvassistant.utils.ProgressRequestBody;
import com.ixlalor.tv.call.api.ModeListener;
import com.ixlalor.tv.call.api.TvApiClient;
import com.ixlalor.tv.call.api.transport.ThreadPools;
import com.ixlalor.tv.util.TvLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ImagePickerPresenter extends BasePresenter<AppSelectListener> {
    private static final String TAG = "ImagePickerPresenter";
    private Context context;
    /**
     * Set once the first folder list reaches an attached view. After that, later loader results
     * neither clear nor rebuild folders.
     */
    private boolean loaded = false;
    /**
     * Holds the "/sdcard" all-images folder plus one entry per parent directory, in the order each
     * is first met in the cursor.
     */
    private ArrayList<ImageFolder> folders = new ArrayList<>();
    private long uploadedBytes = 0;
    private Handler handler = new Handler();
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().onPinRequestFailed();
            }
        }
    };

    public ImagePickerPresenter(Context context) {
        this.context = context;
    }

    /**
     * Linear search by exact path. A null result tells collectImages to create the folder.
     */
    private ImageFolder findFolder(String path) {
        if (folders != null) {
            for (ImageFolder folder : folders) {
                if (TextUtils.equals(folder.path, path)) {
                    return folder;
                }
            }
        }
        return null;
    }

    /**
     * Example: progress callbacks of 4096 and then 2048 bytes make the view receive 4096 and 6144.
     * The total starts again at 0 for each uploadFiles call.
     */
    private void addUploadedBytes(long size) {
        Log.d(TAG, "size: " + size);
        uploadedBytes += size;
        if (isViewAttached()) {
            getView().updateProgress(uploadedBytes);
        }
    }

    /**
     * A path starting with "content" is resolved as a document URI and streamed by
     * FileRequestBody, while any other path must exist on disk. An unresolvable source returns
     * false without telling the view, which leaves the report to uploadFiles.
     */
    private boolean uploadFile(String path) {
        final ProgressRequestBody.ProgressListener listener = (size) -> {
            addUploadedBytes(size);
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

        boolean success = TvApiClient.getInstance().uploadFile("image/*", body);
        if (!success) {
            return false;
        }
        return true;
    }

    public void cancelUpload() {
        TvApiClient.getInstance().cancelUpload();
    }

    /**
     * context must be an Activity, or this cast throws. initLoader with id 0 reuses an existing
     * loader of that id and redelivers its last result instead of querying again.
     */
    public void loadFolders() {
        ((Activity) context).getLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    public void setTvInputSource() {
        TvApiClient.getInstance().setVolumeLevel(0);
    }

    public void requestPinCode() {
        if (isViewAttached()) {
            // The timeout is armed only when a view is attached, but the request itself is sent
            // either way.
            handler.postDelayed(timeoutRunnable, 5000);
            getView().showLoading();
        }
        TvApiClient.getInstance().requestPinCode(new ModeListener() {
            @Override
            public void onMode(int mode) {
                handler.removeCallbacks(timeoutRunnable);
                // A mode of 500 or 0 counts as failure. Any other value is itself the pin, so a
                // mode of 4821 reaches the view as "4821".
                if (mode == 500 || mode == 0) {
                    if (isViewAttached()) {
                        getView().hideLoading();
                        getView().onPinRequestFailed();
                    }
                } else {
                    if (isViewAttached()) {
                        getView().hideLoading();
                        getView().onPinCodeReceived(String.valueOf(mode));
                    }
                }

            }

            @Override
            public void onEvent(int event) {
                // An event reply always ends the request as a failure, after cancelling the
                // timeout.
                handler.removeCallbacks(timeoutRunnable);
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().onPinRequestFailed();
                }
                TvLog.logDebug(TAG, "PINCODE GETTING FAILED..");
            }
        });
    }


    /**
     * Runs on the caller's thread. For three paths the view sees counts 1, 2 and 3. The first
     * failing path reports onTransferFailed and stops the batch, so the completion step is
     * skipped. An empty list completes at once.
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
                getView().showSelectedCount(index);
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
                TvApiClient.getInstance().setVolumeLevel(1);
            }
        }
    }


    /**
     * Builds the MediaStore query and turns its cursor into folders. onCreateLoader picks the
     * query from the loader id.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        // Positions matter: the code below indexes this array directly. Index 0 is the file path,
        // 2 the sort key, 3 the MIME filter and 4 the size filter.
        private final String[] columns = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns._ID};

        // Null or empty paths count as missing, so rows without a usable file path are dropped.
        private boolean fileExists(String path) {
            return !TextUtils.isEmpty(path) && new File(path).exists();
        }

        // Runs on the thread that delivers the loader result. Each kept row goes into the "/sdcard" all-images folder and
        // into a folder for its parent directory. A folder's cover is the first image added, which
        // under the DATE_ADDED DESC order is the newest.
        private void collectImages(Cursor data) {
            // Before the first successful delivery the list is rebuilt from scratch, so a repeated
            // delivery does not add folders twice.
            if (!loaded) {
                folders.clear();
            }
            // A null or empty cursor leaves folders untouched and does not call the view.
            if (data != null && data.getCount() > 0) {
                List<Image2> allImages = new ArrayList<>();
                data.moveToFirst();
                do {
                    String path = data.getString(data.getColumnIndexOrThrow(columns[0]));
                    String name = data.getString(data.getColumnIndexOrThrow(columns[1]));

                    long dateTime = data.getLong(data.getColumnIndexOrThrow(columns[2]));
                    long size = data.getLong(data.getColumnIndexOrThrow(columns[4]));
                    long id = data.getLong(data.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

                    // In a do-while, continue jumps to the moveToNext condition, so a skipped row
                    // still advances the cursor.
                    if (!fileExists(path) || path.contains("/oem_log/")) {
                        continue;
                    }
                    Image2 image = null;
                    // A row with an empty display name leaves image null, which keeps it out of
                    // every folder.
                    if (!TextUtils.isEmpty(name)) {
                        image = new Image2(path, name, dateTime, size, contentUri.toString());
                        allImages.add(image);
                    }
                    // Once loaded is true, rows are still read, but no folder changes.
                    if (!loaded && image != null) {
                        // "/sdcard" is the folder holding every image
                        ImageFolder allFolder = findFolder("/sdcard");
                        if (allFolder == null) {
                            allFolder = new ImageFolder();
                            allFolder.name = context.getString(R.string.torrent_all);
                            allFolder.path = "/sdcard";
                            allFolder.cover = image;
                            List<Image2> imageList = new ArrayList<>();
                            imageList.add(image);
                            allFolder.images = imageList;
                            folders.add(allFolder);
                        } else {
                            allFolder.images.add(image);
                        }

                        // Example: /sdcard/DCIM/Camera/a.jpg joins "/sdcard" and a folder named
                        // "Camera" with path /sdcard/DCIM/Camera. The next image in that directory
                        // is appended to the same folder.
                        File imageFile = new File(path);
                        File folderFile = imageFile.getParentFile();
                        if (folderFile != null && folderFile.exists()) {
                            String folderPath = folderFile.getAbsolutePath();
                            ImageFolder parentFolder = findFolder(folderPath);
                            if (parentFolder == null) {
                                ImageFolder folder = new ImageFolder();
                                folder.name = folderFile.getName();
                                folder.path = folderPath;
                                folder.cover = image;
                                List<Image2> imageList = new ArrayList<>();
                                imageList.add(image);
                                folder.images = imageList;
                                folders.add(folder);
                            } else {
                                parentFolder.images.add(image);
                            }
                        }
                    }
                } while (data.moveToNext());

                // loaded flips only when a view received the list. A result that arrives while
                // detached is therefore rebuilt on the next delivery.
                if (!loaded) {
                    if (isViewAttached()) {
                        getView().onFoldersLoaded(folders);
                        loaded = true;
                    }
                }
            }
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Parsing runs on the thread that delivers the loader result, while the cursor is
            // still open.
            collectImages(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Uri contentUri;
            // From Android Q on, the external volume URI comes from getContentUri. Older releases
            // use the fixed EXTERNAL_CONTENT_URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            } else {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            if (id == 0) {
                // Id 0 selects images larger than 0 bytes whose MIME type is image/jpeg or
                // image/png, newest first.
                return new CursorLoader(context, contentUri, columns, columns[4] + ">0 AND (" + columns[3] + "=? OR " + columns[3] + "=?) ",
                        new String[]{"image/jpeg", "image/png"}, columns[2] + " DESC");
            } else if (id == 1) {
                // Id 1 matches any file path containing the "path" string from args, so args must
                // not be null.
                return new CursorLoader(context, contentUri, columns, columns[4] + ">0 AND " + columns[0] + " like ?",
                        new String[]{"%" + args.getString("path") + "%"}, columns[2] + " DESC");
            }
            // Any other id yields no loader.
            return null;
        }
    };
}
