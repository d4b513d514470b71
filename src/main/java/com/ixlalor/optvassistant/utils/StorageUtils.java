/*
 * File-system helpers that pick a directory for a new camera image, empty and delete directory
 * trees, resolve an app cache directory and write an input stream to a file. createImageFile falls
 * back to getCacheDirectory, which prefers the app folder on external storage and drops to the
 * internal cache when that is unavailable. The delete methods are synchronized on the class, so
 * calls to clearDirectory and deleteFile from different threads run one at a time.
 */
package com.ixlalor.optvassistant.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public class StorageUtils {
  private static final String TAG = "OPTVFileUtils";

  public static File createImageFile(Context context) throws IOException {
    File storageDir;
    if (TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
      storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
      if (!storageDir.exists()) {
        //try "DCIM/Camera"
        storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/Camera");
        if (!storageDir.exists()) {
          storageDir = getCacheDirectory(context, true);
        }
      }
    } else {
      storageDir = getCacheDirectory(context, true);
    }
    // createTempFile adds a random part between the prefix and suffix, so repeated calls give
    // distinct empty files.
    return File.createTempFile("IMG_", ".jpg", storageDir);
  }

  public static synchronized boolean clearDirectory(String path) {
    if (TextUtils.isEmpty(path)) {
      Log.e(TAG, "path is null or empty!");
      return false;
    } else {
      File file = new File(path);
      if (file.exists() && file.isDirectory()) {
        File[] files = file.listFiles();
        // listFiles returns null on an I/O error, and that is reported as success with nothing
        // deleted.
        if (files == null)
          return true;
        for (File f : files) {
          deleteFile(f);
        }
        // Failures on individual children are not reported. The directory itself is kept.
        return true;
      } else {
        Log.d(TAG, "this file(path) is not exists or is not directory");
        return false;
      }
    }
  }

  /**
   * Recursively delete file or directory
   *
   * @param file file or directory
   * @return {@code true}:success or already absent;{@code false}:fail
   */
  public static synchronized boolean deleteFile(File file) {
    if (file == null) {
      Log.e(TAG, "the file is null");
      return false;
    } else {
      boolean exists = file.exists();
      if (exists && file.isDirectory()) {
        File[] files = file.listFiles();
        if (files != null) {
          for (File f : files) {
            deleteFile(f);
          }
        }
      }
      // A directory can only be deleted once it is empty. If any child survives, this delete fails
      // and the method returns false.
      boolean deleted = file.delete();
      // A file that was already absent counts as success.
      return !exists || deleted;
    }
  }

  public static File getCacheDirectory(Context context, boolean preferExternal) {
    File appCacheDir = null;
    String externalStorageState;
    try {
      externalStorageState = Environment.getExternalStorageState();
    } catch (NullPointerException e) {
      externalStorageState = "";
    } catch (IncompatibleClassChangeError e) {
      externalStorageState = "";
    }

    // The external cache is tried only when the caller asks for it, storage is mounted and write
    // permission is granted. A failed state query leaves the state empty, which skips the external
    // cache.
    if (preferExternal && "mounted".equals(externalStorageState) && hasStoragePermission(context)) {
      appCacheDir = getExternalCacheDirectory(context);
    }

    if (appCacheDir == null) {
      appCacheDir = context.getCacheDir();
    }

    if (appCacheDir == null) {
      // This is the last resort when both lookups return null: the conventional internal path
      // built from the package name.
      String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
      appCacheDir = new File(cacheDirPath);
    }

    return appCacheDir;
  }

  private static File getExternalCacheDirectory(Context context) {
    File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
    File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
    if (!appCacheDir.exists()) {
      if (!appCacheDir.mkdirs()) {
        // Returning null here sends getCacheDirectory on to the internal cache.
        return null;
      }

      // .nomedia is created only when the directory is new, and a failure is ignored. The marker
      // tells media scanners to skip the folder.
      try {
        (new File(appCacheDir, ".nomedia")).createNewFile();
      } catch (IOException e) {
      }
    }

    return appCacheDir;
  }

  private static boolean hasStoragePermission(Context context) {
    int perm = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
    // 0 is PackageManager.PERMISSION_GRANTED.
    return perm == 0;
  }

  /**
   * Copies in 1 KB chunks until the end of the stream. Neither stream is closed here.
   */
  private static void copyStream(InputStream streamIn, OutputStream streamOut) throws IOException {
    byte[] buffer = new byte[1024];
    while (true) {
      int count = streamIn.read(buffer);
      if (count == -1) {
        break;
      }
      streamOut.write(buffer, 0, count);
    }
  }

  public static void writeStreamToFile(String localPath, String savePath, InputStream inputStream) {
    // The two parts are joined without a separator, so one of them must supply the slash.
    String filePath = localPath + savePath;
    File file = new File(filePath);
    if (file.exists()) {
      file.delete();
    }
    // requireNonNull throws when the joined path has no parent component.
    File parentFile = new File(Objects.requireNonNull(file.getParent()));
    if (!parentFile.exists()) {
      parentFile.mkdirs();
    }
    try {
      file.createNewFile();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Write errors are only logged, so the caller gets no signal of failure. The input stream is
    // left open for the caller to close.
    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
      copyStream(inputStream, fileOutputStream);
    } catch (IOException e) {
      Log.e(TAG, e.toString());
    }
  }
}
