/*
 * Builds lists of local media folders for a picker view, by one of two routes chosen in startLoad.
 * With id 0, loadFolders runs queryLocalFolders on an RxJava io thread: it reads image and video
 * rows from MediaStore, groups them by bucket name and adds combined folders in front, then passes
 * the list to onFoldersUpdated on the main thread. Any other id starts a framework CursorLoader
 * for JPEG and PNG images. Its callback fills the shared folders field once, with a fixed /sdcard
 * entry plus one folder per parent directory, and reports it through onFoldersReady. detachView
 * cancels pending Rx work.
 */
package com.ixlalor.optvassistant.imageselector;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.text.TextUtils;

import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.bean.local.LocalMedia;
import com.ixlalor.optvassistant.bean.local.LocalMediaFolder;
import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.callback.LocalFolderListener;
import com.ixlalor.optvassistant.common.MimeTypes;
import com.ixlalor.optvassistant.utils.AndroidVersionUtils;
import com.ixlalor.optvassistant.utils.AppExecutors;
import com.ixlalor.optvassistant.utils.MediaUtils;
import com.ixlalor.tv.util.TvLog;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MultiImageSelectorPresenter extends BasePresenter<LocalFolderListener> {
    /**
     * The external Files table returns images and videos in one query; the selection tells them
     * apart by media_type.
     */
    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
    private static final String[] FOLDER_PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.MIME_TYPE,
    };
    /**
     * Order matters: queryLocalFolders reads each column index by position, from PROJECTION[0] as
     * the id to PROJECTION[10] as the date added.
     */
    protected static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.DATE_ADDED
    };
    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.DATE_ADDED
    };
    /**
     * Set only after the loader callback has delivered folders to an attached view; once it is
     * true, later cursor deliveries skip folder building and the callback.
     */
    private boolean dataLoaded = false;

    /**
     * Used for the content resolver and for string resources, and cast to Activity by startLoad on
     * the loader route, so that route needs an Activity here.
     */
    private Context context;
    private int loadCount = 0;
    /**
     * Filled by the loader callback and searched by findFolderByPath; the Rx route builds its own
     * separate list.
     */
    private ArrayList<LocalMediaFolder> folders = new ArrayList<>();
    /**
     * Holds the subscriptions from loadFolders so that detachView can cancel them.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public MultiImageSelectorPresenter(Context context) {
        this.context = context;
    }

    /**
     * Runs synchronously on the calling thread, which loadFolders makes an io thread. Returns
     * bucket folders ordered by MediaUtils.sortFolders, with an all-media folder at index 0 when
     * any row survives filtering, and a second combined folder at index 1 when any kept row is a
     * video. A null cursor, zero rows or all rows filtered out give an empty list. An exception
     * mid-loop is only printed, so the list returned may hold just the folders built so far.
     */
    private List<LocalMediaFolder> queryLocalFolders() {
        ArrayList<LocalMediaFolder> list = new ArrayList<>();
        // Rows come newest-modified first, so the first media kept becomes the cover of its folder
        // and of the combined folders.
        Cursor cursor = context.getContentResolver().query(FILES_URI, PROJECTION,
                getSelection(0), getSelectionArgs(0), "date_modified DESC");
        try {
            if (cursor != null) {
                // Both combined folders are filled during the loop but only put into list
                // afterwards, so findOrCreateFolder never matches them.
                LocalMediaFolder allMediaFolder = new LocalMediaFolder();
                LocalMediaFolder allTypeAllFolder = new LocalMediaFolder();
                List<LocalMedia> allImages = new ArrayList<>();
                List<LocalMedia> allGifs = new ArrayList<>();
                if (cursor.getCount() > 0) {
                    int columnIndexId = cursor.getColumnIndexOrThrow(PROJECTION[0]);
                    int columnIndexPath = cursor.getColumnIndexOrThrow(PROJECTION[1]);
                    int columnIndexMimeType = cursor.getColumnIndexOrThrow(PROJECTION[2]);
                    int columnIndexWidth = cursor.getColumnIndexOrThrow(PROJECTION[3]);
                    int columnIndexHeight = cursor.getColumnIndexOrThrow(PROJECTION[4]);
                    int columnIndexDuration = cursor.getColumnIndexOrThrow(PROJECTION[5]);
                    int columnIndexSize = cursor.getColumnIndexOrThrow(PROJECTION[6]);
                    int columnIndexBucketName = cursor.getColumnIndexOrThrow(PROJECTION[7]);
                    int columnIndexMediaDisplayName = cursor.getColumnIndexOrThrow(PROJECTION[8]);
                    int cloumnIndexBucketId = cursor.getColumnIndexOrThrow(PROJECTION[9]);
                    int columnIndexDateAdd = cursor.getColumnIndexOrThrow(PROJECTION[10]);
                    cursor.moveToFirst();
                    // A continue inside this do-while jumps to cursor.moveToNext(), so skipped
                    // rows still advance the cursor.
                    do {
                        long mediaId = cursor.getLong(columnIndexId);
                        String mimetype = cursor.getString(columnIndexMimeType);
                        // A missing MIME type is treated as JPEG, so the string checks below never
                        // see null.
                        if (TextUtils.isEmpty(mimetype)) {
                            mimetype = MimeTypes.jpegMimeType();
                        }
                        String path = cursor.getString(columnIndexPath);
                        String uri = path;
                        // On Android Q and later the entry is addressed by a content URI built
                        // from the row id and type; before that, the file path serves as the URI.
                        if (AndroidVersionUtils.isAndroidQOrLater()) {
                            uri = MediaUtils.buildMediaUri(mediaId, mimetype);
                        }

                        // A wildcard type is resolved again from the file path, and a GIF found
                        // this way is dropped, in line with the selection's exclusion of
                        // image/gif.
                        if (mimetype.endsWith("image/*")) {
                            // 通配类型时按文件路径重新判断类型
                            mimetype = MediaUtils.getMimeType(path);
                            if (MimeTypes.isGif(mimetype)) {
                                continue;
                            }
                        }

                        // Rows that are still wildcard after that, or are WebP or BMP, are not
                        // shown.
                        if (mimetype.endsWith("image/*")
                                || mimetype.startsWith(MimeTypes.webpMimeType())
                                || mimetype.startsWith(MimeTypes.bmpMimeType())) {
                            continue;
                        }
                        int width = cursor.getInt(columnIndexWidth);
                        int height = cursor.getInt(columnIndexHeight);
                        long duration = cursor.getLong(columnIndexDuration);
                        long size = cursor.getLong(columnIndexSize);
                        String bucketName = cursor.getString(columnIndexBucketName);
                        String mediaDisplayName = cursor.getString(columnIndexMediaDisplayName);
                        long bucketId = cursor.getLong(cloumnIndexBucketId);
                        // Videos are checked again in code: a video row with duration 0 or a size
                        // of 0 or less is skipped.
                        if (MimeTypes.isVideo(mimetype) && (duration == 0 || size <= 0)) {
                            continue;
                        }
                        LocalMedia image = new LocalMedia(mediaId, uri, path, mediaDisplayName, bucketName, duration, 0,
                                mimetype, width, height, size, bucketId, cursor.getLong(columnIndexDateAdd));
                        // Folders are matched by bucket display name, so two buckets with the same
                        // name share one folder.
                        LocalMediaFolder folder = findOrCreateFolder(uri, path, mimetype, bucketName, list, image);
                        folder.setBucketId(image.getBucketId());
                        folder.getData().add(image);
                        // The per-folder count is kept in step with the data list; the all-media
                        // count below grows by one for every kept row.
                        folder.setFolderTotalNum(folder.getFolderTotalNum() + 1);
                        folder.setBucketId(image.getBucketId());
                        allImages.add(image);
                        // allGifs receives each entry that MimeTypes.isVideo accepts, so the
                        // second combined folder holds only videos.
                        if (MimeTypes.isVideo(mimetype)) {
                            allGifs.add(image);
                        }
                        allMediaFolder.setFolderTotalNum(allMediaFolder.getFolderTotalNum() + 1);
                    } while (cursor.moveToNext());
                    // Sorting runs before the all-media folder is inserted, so that folder stays
                    // at index 0 whatever the sort order.
                    if (allImages.size() > 0) {
                        MediaUtils.sortFolders(list);
                        list.add(0, allMediaFolder);
                        allMediaFolder.setFirstImagePath(allImages.get(0).getPath());
                        allMediaFolder.setFirstMimeType(allImages.get(0).getMimeType());
                        allMediaFolder.setFolderName(context.getString(R.string.mis_folder_name_all_media));
                        allMediaFolder.setCover(allImages.get(0));
                        // -1 marks a combined folder rather than a real bucket.
                        allMediaFolder.setBucketId(-1);
                        allMediaFolder.setData(allImages);
                    }
                    if (allGifs.size() > 0) {
                        // Every entry in allGifs is also in allImages, so the all-media folder is
                        // already at index 0 here and add(1, ...) cannot go out of range.
                        list.add(1, allTypeAllFolder);
                        allTypeAllFolder.setFirstImagePath(allGifs.get(0).getPath());
                        allTypeAllFolder.setFirstMimeType(allGifs.get(0).getMimeType());
                        allTypeAllFolder.setFolderName(context.getString(R.string.mis_folder_name_text_mile));
                        allTypeAllFolder.setCover(allGifs.get(0));
                        allTypeAllFolder.setBucketId(-1);
                        allTypeAllFolder.setData(allGifs);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after a caught exception.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    private String getDurationCondition() {
        // Produces "0 < duration and duration <= 9223372036854775807", that is Long.MAX_VALUE. The
        // empty %s adds nothing, and the fixed locale makes the number formatting independent of
        // the device locale.
        String formatStr = String.format(Locale.CHINA, "%d <%s duration and duration <= %d",
                0, "", Long.MAX_VALUE);
        TvLog.logDebug("MultiImageSelectorPresenter", "getDurationCondition formatStr： " + formatStr);
        return formatStr;
    }

    private String getFileSizeCondition() {
        // Same pattern for _size: "0 < _size and _size <= 9223372036854775807", so only positive
        // sizes pass.
        String formatStr = String.format(Locale.CHINA, "%d <%s _size and _size <= %d",
                0, "", Long.MAX_VALUE);
        TvLog.logDebug("MultiImageSelectorPresenter", "getFileSizeCondition formatStr： " + formatStr);
        return formatStr;
    }

    /**
     * 按路径查找已加载的目录
     */
    private LocalMediaFolder findFolderByPath(String path) {
        // Linear scan of the folders field comparing paths exactly; returns the first match, or
        // null when none matches.
        if (folders != null) {
            for (LocalMediaFolder folder : folders) {
                if (TextUtils.equals(folder.getPath(), path)) {
                    return folder;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first folder in list whose non-empty name equals bucketName. Otherwise it
     * appends a new folder named after the bucket, with this media as its cover; the first image
     * path is set from the uri value, which on Q and later is a content URI. A null or empty
     * bucketName never matches, so each such row gets its own new folder. The caller adds the
     * media to whichever folder comes back.
     */
    private LocalMediaFolder findOrCreateFolder(String uri, String filePath, String mimeType, String bucketName,
                                                List<LocalMediaFolder> list, LocalMedia image) {
        LocalMediaFolder folder = null;
        for (LocalMediaFolder f : list) { // 判断文件夹信息是否同一个
            String name = f.getFolderName(); // 同一个文件夹下，返回自生
            if (!TextUtils.isEmpty(name) && TextUtils.equals(name, bucketName)) {
                folder = f;
                return folder;
            }
        }
        folder = new LocalMediaFolder();
        folder.setFolderName(bucketName);
        folder.setFirstImagePath(uri);
        folder.setFirstMimeType(mimeType);
        folder.setCover(image);

        list.add(folder);
        return folder;
    }

    private String getSelection(int type) {
        String durationCondition = getDurationCondition();
        String fileSizeCondition = getFileSizeCondition();
        String mimeTypeCondition = getMimeTypeCondition();   //排除gif类型
        // All three conditions are built and logged even for a non-zero type, which then gets
        // null, meaning no filter; queryLocalFolders passes 0.
        if (type != 0) {
            return null;
        }
        return buildSelection(durationCondition, fileSizeCondition, mimeTypeCondition);
    }

    /**
     * Kept in step with getSelection: type 0 gets the two media_type arguments in placeholder
     * order, image first and then video.
     */
    private String[] getSelectionArgs(int type) {
        if (type != 0) {
            return null;
        }
        return getMediaTypeArgs();
    }

    /**
     * AND binds tighter than OR, so the result reads (media_type=image AND not GIF or wildcard OR
     * media_type=video AND positive duration) AND positive size. The size check therefore applies
     * to both kinds.
     */
    private static String buildSelection(String durationCondition,
                                         String fileSizeCondition, String mimeTypeCondition) {
        StringBuilder selection = new StringBuilder();
        selection.append("(");
        selection.append(FileColumns.MEDIA_TYPE);
        selection.append("=?");
        selection.append(mimeTypeCondition);
        selection.append(" OR ");
        selection.append(FileColumns.MEDIA_TYPE);
        selection.append("=? AND ");
        selection.append(durationCondition);
        selection.append(")");
        selection.append(" AND ");
        selection.append(fileSizeCondition);

        // From Android Q the selection is returned as it stands.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            TvLog.logDebug("MultiImageSelectorPresenter", "selection: " + selection.toString());
            return selection.toString();
        }
        TvLog.logDebug("MultiImageSelectorPresenter", "selection: " + selection.toString());
        // Below Q, the extra ) and the open (bucket_id rely on the provider wrapping the selection
        // in parentheses, so the final clause reads ...) GROUP BY (bucket_id) and yields one row
        // per bucket. The log line above shows the selection before this suffix is added.
        selection.append(")");
        selection.append(" GROUP BY (bucket_id");
        return selection.toString();
    }


    /**
     * The order must match buildSelection: the first ? is the image media type and the second is
     * the video media type.
     */
    private static String[] getMediaTypeArgs() {
        return new String[]{String.valueOf(FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(FileColumns.MEDIA_TYPE_VIDEO)
        };
    }

    private String getMimeTypeCondition() {
        return "AND ("
                + MediaStore.MediaColumns.MIME_TYPE + "!='image/gif'" +
                " AND " + MediaStore.MediaColumns.MIME_TYPE + "!='image/*')";
    }

    /**
     * 扫描本地独立存储目录
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        // Read by position in the loader: 0 path, 1 display name, 2 date added, 3 MIME type, 4
        // size.
        private final String[] IMAGE_COLUMNS = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media._ID,
        };

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Id 0 lists JPEG and PNG images with a positive size, newest added first.
            if (id == 0) {
                return new CursorLoader(context,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_COLUMNS,
                        IMAGE_COLUMNS[4] + ">0 AND (" + IMAGE_COLUMNS[3]
                                + "=? OR " + IMAGE_COLUMNS[3] + "=?) ",
                        new String[]{"image/jpeg", "image/png"},
                        IMAGE_COLUMNS[2] + " DESC");
            } else if (id == 1) {
                // Id 1 needs a path in args and matches images whose path contains it anywhere,
                // through LIKE %path%.
                String path = args.getString("path");
                return new CursorLoader(context,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_COLUMNS,
                        IMAGE_COLUMNS[4] + ">0 AND " + IMAGE_COLUMNS[0] + " like ?",
                        new String[]{"%" + path + "%"},
                        IMAGE_COLUMNS[2] + " DESC");
            }
            // Any other id gets no loader.
            return null;
        }

        /**
         * 判断文件是否存在
         */
        private boolean fileExists(String filePath) {
            // A null or empty path counts as missing, which also keeps the later path.contains
            // call away from null.
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                return file.exists();
            }
            return false;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
            // The cursor is walked within the callback, while the loader keeps it open. The
            // cursor belongs to the loader and is not closed here.
            new Runnable() {
                @Override
                public void run() {
                    // The Runnable is run at once on the callback's thread, so this is ordinary
                    // synchronous code. A null or empty cursor leaves folders and dataLoaded
                    // unchanged and sends nothing to the view.
                    if (data == null || data.getCount() <= 0)
                        return;
                    List<LocalMedia> allImages = new ArrayList<>();

                    data.moveToFirst();
                    do {
                        String path = data.getString(data.getColumnIndexOrThrow(IMAGE_COLUMNS[0]));
                        String name = data.getString(data.getColumnIndexOrThrow(IMAGE_COLUMNS[1]));
                        long dateTime = data.getLong(data.getColumnIndexOrThrow(IMAGE_COLUMNS[2]));
                        // A row is skipped if its file is gone from disk, sits under an oem_log
                        // directory, or has no display name; continue goes on to moveToNext.
                        if (!fileExists(path)) {
                            continue;
                        }
                        if (path.contains("/oem_log/")) {
                            continue;
                        }
                        if (TextUtils.isEmpty(name)) {
                            continue;
                        }
                        // image is never null past this point, since rows with empty names were
                        // skipped above.
                        LocalMedia image = null;
                        if (!TextUtils.isEmpty(name)) {
                            image = new LocalMedia(path, name, dateTime);
                            allImages.add(image);
                        }

                        // Each kept image goes into the fixed /sdcard folder and into a folder for
                        // its parent directory, but only until the first successful delivery.
                        if (!dataLoaded) {
                            // 获取文件夹名称
                            LocalMediaFolder mediaFolder = findFolderByPath("/sdcard");
                            // The /sdcard entry, named with the camera string, is created for the
                            // first kept image and collects each later one, so it ends up holding
                            // all kept images in cursor order.
                            if (mediaFolder == null) {
                                LocalMediaFolder folder = new LocalMediaFolder();
                                folder.setFolderName(context.getString(R.string.mis_folder_name_camera));
                                folder.setPath("/sdcard");
                                folder.setCover(image);
                                List<LocalMedia> images = new ArrayList<>();
                                images.add(image);
                                folder.setData(images);
                                folders.add(folder);
                            } else {
                                // 更新
                                mediaFolder.getData().add(image);
                            }

                            File parentFile = new File(path).getParentFile();
                            // A missing parent directory skips only the per-directory folder; the
                            // image is already in the /sdcard folder.
                            if (parentFile == null || !parentFile.exists()) continue;
                            String fatherPath = parentFile.getAbsolutePath();
                            // Directory folders are keyed by absolute path, so directories with
                            // the same name in different places stay separate.
                            mediaFolder = findFolderByPath(fatherPath);
                            if (mediaFolder == null) {
                                LocalMediaFolder folder = new LocalMediaFolder();
                                folder.setFolderName(parentFile.getName());
                                folder.setPath(fatherPath);
                                folder.setCover(image);
                                List<LocalMedia> images = new ArrayList<>();
                                images.add(image);
                                folder.setData(images);
                                folders.add(folder);
                            } else {
                                // 更新
                                mediaFolder.getData().add(image);
                            }
                        }
                    } while (data.moveToNext());

                    // 回调接口
                    if (!dataLoaded && isViewAttached()) {
                        // Delivery needs an attached view, and only then is dataLoaded set. With
                        // no view, the next cursor delivery runs the folder step again on the same
                        // folders list.
                        getView().onFoldersReady(folders);
                        dataLoaded = true;
                    }
                }
            }.run();
        }

        // Left empty: folders keeps its contents after a reset.
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * Each call starts a new subscription. The query runs on an io thread, and the single emitted
     * list goes to onFoldersUpdated on the main thread if a view is still attached. The source
     * never calls onComplete; errors thrown inside subscribe go to the error consumer, which only
     * logs them.
     */
    private void loadFolders() {
        io.reactivex.disposables.Disposable disposable = Observable.create(new ObservableOnSubscribe<List<LocalMediaFolder>>() {

            @Override
            public void subscribe(io.reactivex.ObservableEmitter<List<LocalMediaFolder>> emitter) throws Exception {
                List<LocalMediaFolder> allFolders = queryLocalFolders();
                TvLog.logDebug("MultiImageSelectorPresenter", "list name1: " + allFolders.size());
                for (LocalMediaFolder folder : allFolders) {
                    TvLog.logDebug("MultiImageSelectorPresenter", "mediafolder: " + folder.getFolderName());
                }
                emitter.onNext(allFolders);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<List<LocalMediaFolder>>() {
                    @Override
                    public void accept(List<LocalMediaFolder> images) throws Exception {
                        if (isViewAttached()) {
                            getView().onFoldersUpdated(images);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        TvLog.logDebug("MultiImageSelectorPresenter", "loadFolders failed: " + throwable);
                    }
                });
        // Once detachView has disposed the composite, anything added to it is disposed at once, so
        // loads started after that do not reach the view.
        disposables.add(disposable);
    }

    public void startLoad(int id) {
        // Id 0 takes the Rx route. Any other value starts loader 0 with null args, so
        // onCreateLoader takes its JPEG and PNG branch; initLoader reuses an existing loader with
        // id 0 if there is one.
        if (id == 0) {
            loadFolders();
        } else {
            ((Activity) context).getLoaderManager().initLoader(0, null, loaderCallbacks);
        }
    }

    @Override
    public void detachView() {
        // The view is detached first, then pending Rx work is cancelled; the disposed composite
        // cannot be reused afterwards.
        super.detachView();
        disposables.dispose();
    }
}
