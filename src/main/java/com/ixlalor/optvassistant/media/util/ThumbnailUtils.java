package com.ixlalor.optvassistant.media.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixlalor.tv.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Video thumbnails cached as JPEG files in the folder StorageUtils.createThumbnailDir makes.
 */
public class ThumbnailUtils {

    /**
     * The cache file for a video: its thumbName (or, without one, the video's file name) plus
     * ".jpg", in the thumbnail folder.
     */
    public static String getThumbnailPath(String videoPath, String thumbName) {
        String name = thumbName != null ? thumbName : new File(videoPath).getName();
        // The folder StorageUtils.createThumbnailDir makes.
        return AppContextHolder.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()
                + "/assistant/.videothumb/" + name + ".jpg";
    }

    /**
     * A frame of the video at mini-thumbnail size, or null if none can be decoded.
     */
    public static Bitmap createVideoThumbnail(String videoPath) {
        return android.media.ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    /**
     * Writes the bitmap as JPEG; a null bitmap or a failed write throws, leaving no usable file.
     */
    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        if (bitmap == null) {
            throw new IOException("no thumbnail for " + path);
        }
        try (OutputStream out = new FileOutputStream(path)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("cannot write " + path);
            }
        }
    }
}
