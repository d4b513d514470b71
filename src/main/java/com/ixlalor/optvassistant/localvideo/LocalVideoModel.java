package com.ixlalor.optvassistant.localvideo;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixlalor.lib.widget.ArrayUtils;
import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.presenter.DeviceListProvider;
import com.ixlalor.optvassistant.media.util.StorageUtils;
import com.ixlalor.optvassistant.media.util.ThumbnailUtils;
import com.ixlalor.optvassistant.dlna.server.MediaServerController;
import com.ixlalor.optvassistant.utils.NetworkUtil;
import com.ixlalor.optvassistant.utils.PathHashUtils;
import com.ixlalor.tv.util.TvLog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Supplies local videos from MediaStore, plus a file-system scan before Android Q, and groups them
 * into folders by parent directory.
 */
public class LocalVideoModel implements DeviceListProvider {

    @Override
    public List<LocalVideoFolder> getDevices(boolean firstScan) {
        TvLog.logDebug("LocalVideoModel", "###getVideoFolders partly=" + firstScan);

        long startMillis = System.currentTimeMillis();
        // The address is the current IP and the media server port joined by a colon. It is
        // registered before any scanning starts.
        final String localServerIp = NetworkUtil.getInstance().getCurrentIp();
        final String localServerAddress = localServerIp + ":" + MediaServerController.port;
        TvLog.logIfDebug("LocalVideoModel", "wifip2ptag2 getVideoFolders setLocalServerAddress: " + localServerAddress);
        RenderDeviceManager.getInstance().setCurrentName(localServerAddress);
        long midMillis = System.currentTimeMillis();
        TvLog.logDebug("LocalVideoModel", "set local server address=" + localServerAddress);

        List<LocalVideoFolder> localVideoFolders = new ArrayList<>();
        List<LocalVideo> mVideos = getDeviceItems();
        // The directory scan runs only on later scans and only before Q. Scanned files already
        // present are skipped according to LocalVideo equality.
        if (!firstScan && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            List<LocalVideo> externalVideos = scanExternalStorage();
            for (LocalVideo video : externalVideos) {
                if (!mVideos.contains(video)) {
                    mVideos.add(video);
                }
            }
        }
        for (LocalVideo videoInfo : mVideos) {
            String path = new File(videoInfo.getPath()).getParent();
            // A folder is found again only if LocalVideoFolder equality matches a new instance
            // built from the same parent path.
            int index = localVideoFolders.indexOf(new LocalVideoFolder(path));
            if (index == -1) {
                LocalVideoFolder newfolder = new LocalVideoFolder(path);
                List<LocalVideo> newInfos = new ArrayList<>();
                newInfos.add(videoInfo);
                // The pictures directory gets a localized name instead of its directory name.
                if (StorageUtils.getPicturesDir().equals(path)) {
                    newfolder.setName(OPTVAssistApp.getAppContext().getResources().getString(R.string.folder_media_capture));
                } else {
                    newfolder.setName(new File(path).getName());
                }
                newfolder.setCount(1);
                newfolder.setPath(path);
                // A folder's thumbnail is taken from the first video added to it.
                newfolder.setThumbPath(videoInfo.getThumbPath());
                newfolder.setVideoList(newInfos);
                localVideoFolders.add(newfolder);
            } else {
                LocalVideoFolder folder = localVideoFolders.get(index);
                List<LocalVideo> infos = folder.getVideoList();
                // A null or empty list is replaced, and the count is always recomputed from the
                // list size.
                if (ArrayUtils.isEmpty(infos)) {
                    infos = new ArrayList<>();
                }
                infos.add(videoInfo);
                folder.setCount(infos.size());
                folder.setVideoList(infos);
            }

            long endMillis = System.currentTimeMillis();
            TvLog.logDebug("LocalVideoModel", String.format("total cost %d ms, getIp cost %d ms, getVideos and Thumbnail cost %d ms",
                    endMillis - startMillis, midMillis - startMillis, endMillis - midMillis));
        }
        return localVideoFolders;
    }

    @Override
    public List<LocalVideo> getDeviceItems() {
        List<LocalVideo> videos = new ArrayList<>();
        String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.VideoColumns.MIME_TYPE,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.DATE_MODIFIED,
                MediaStore.Video.VideoColumns.RESOLUTION,
                MediaStore.Video.Media.DESCRIPTION};
        Uri videoURI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q on, the external volume URI is used. Earlier releases use the fixed external
            // content URI.
            videoURI = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            videoURI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        Cursor cursor = OPTVAssistApp.getAppContext().getContentResolver()
                .query(videoURI, projection, null, null, null);
        // A null cursor or an empty result yields an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long videoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                // For example, _ID 42 gives "video-42". Before Q this id is also the name of the
                // cached thumbnail.
                String id = "video-" + videoId;
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                String resolution = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.RESOLUTION));
                String desc = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DESCRIPTION));
                long modifyTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                String thumbPath = "";
                // Rows reporting size 0 are left out entirely.
                if (size != 0) {
                    Uri uri = ContentUris.withAppendedId(videoURI, videoId);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // From Android Q on, the content URI stands in for the thumbnail path
                        try {
                            thumbPath = uri.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // In a do-while, continue jumps to the moveToNext condition, so the
                            // row is skipped without stopping the loop.
                            continue;
                        }
                    } else {
                        String videoThumbPath = null;
                        Cursor thumbCursor = OPTVAssistApp.getAppContext().getContentResolver()
                                .query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                                        new String[]{MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID}, MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
                                        new String[]{String.valueOf(videoId)}, null);
                        if (thumbCursor != null) {
                            if (thumbCursor.moveToFirst()) {
                                videoThumbPath = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                            }
                            thumbCursor.close();
                        }
                        // A thumbnail is generated only when MediaStore has a thumbnail row for
                        // this video. Otherwise thumbPath stays empty. The row's own path is used
                        // only for this check.
                        if (videoThumbPath != null) {
                            StorageUtils.createThumbnailDir(true);
                            String thumbName = id;
                            thumbPath = ThumbnailUtils.getThumbnailPath(path, thumbName);
                            // An existing cached thumbnail is reused without being regenerated.
                            if (!new File(thumbPath).exists()) {
                                Bitmap bm = ThumbnailUtils.createVideoThumbnail(path);
                                try {
                                    ThumbnailUtils.saveBitmap(bm, thumbPath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // If saving fails, the thumbnail path is cleared so that no
                                    // missing file is referenced.
                                    thumbPath = "";
                                }
                            }
                        }
                    }
                    LocalVideo videoInfo = new LocalVideo(
                            id, name, title, artist, size, duration, resolution,
                            desc, mimeType, path, thumbPath, modifyTime, uri.toString());
                    videos.add(videoInfo);
                }

            }
            while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return videos;
    }


    // Walks the directory tree, collecting video files and skipping folders marked with .nomedia
    private void scanDirectory(final List<LocalVideo> videos, File root) {
        // The array returned by listFiles is discarded. The filter itself adds matches to the list
        // and recurses into subfolders, so all the work happens inside accept.
        root.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String displayName = pathname.getName();
                if (pathname.isFile()) {
                    // The suffix includes the dot and is compared without regard to case, so
                    // "clip.MP4" gives ".MP4" and matches. Names without a dot are rejected.
                    int startIndex = displayName.lastIndexOf('.');
                    if (startIndex == -1) {
                        return false;
                    }
                    String suffix = displayName.substring(startIndex);
                    if (suffix.equalsIgnoreCase(".mp4") || suffix.equalsIgnoreCase(".3gp")
                            || suffix.equalsIgnoreCase(".wmv") || suffix.equalsIgnoreCase(".ts")
                            || suffix.equalsIgnoreCase(".rmvb") || suffix.equalsIgnoreCase(".mov")
                            || suffix.equalsIgnoreCase(".m4v") || suffix.equalsIgnoreCase(".avi")
                            || suffix.equalsIgnoreCase(".3gpp") || suffix.equalsIgnoreCase(".3gpp2")
                            || suffix.equalsIgnoreCase(".mkv") || suffix.equalsIgnoreCase(".flv")
                            || suffix.equalsIgnoreCase(".divx") || suffix.equalsIgnoreCase(".f4v")
                            || suffix.equalsIgnoreCase(".rm") || suffix.equalsIgnoreCase(".asf")
                            || suffix.equalsIgnoreCase(".ram") || suffix.equalsIgnoreCase(".mpg")
                            || suffix.equalsIgnoreCase(".v8") || suffix.equalsIgnoreCase(".swf")
                            || suffix.equalsIgnoreCase(".m2v") || suffix.equalsIgnoreCase(".asx")
                            || suffix.equalsIgnoreCase(".ra") || suffix.equalsIgnoreCase(".ndivx")
                            || suffix.equalsIgnoreCase(".xvid")) {
                        // Ids here come from a path hash, while MediaStore rows use their _ID. The
                        // same file can therefore carry different ids from the two sources.
                        String id = "video-" + PathHashUtils.hashPath(pathname.getAbsolutePath());
                        String name = pathname.getName();
                        String title = pathname.getName();
                        long size = pathname.length();
                        String path = pathname.getAbsolutePath();
                        // Scanned entries have no MediaStore data. Duration is -1, the mime type
                        // is "*", the modify time is 0, and thumbnail and URI are empty.
                        LocalVideo video = new LocalVideo(id, name, title, "", size, -1, "", "", "*", path, "", 0, "");
                        video.setDisplayName(pathname.getName());
                        video.setFilePath(pathname.getAbsolutePath());
                        videos.add(video);
                        return true;
                    }
                } else if (pathname.isDirectory()) {
                    // A folder holding a .nomedia file is skipped together with every folder below
                    // it.
                    File nomedia = new File(pathname, ".nomedia");
                    if (!nomedia.exists()) {
                        scanDirectory(videos, pathname);
                    }
                }
                return false;
            }
        });
    }

    private List<LocalVideo> scanExternalStorage() {
        List<LocalVideo> videos = new ArrayList<>();
        scanDirectory(videos, Environment.getExternalStorageDirectory());
        return videos;
    }
}
