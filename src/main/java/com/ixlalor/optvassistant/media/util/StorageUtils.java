/*
 * Helpers for the app's external pictures directory, where the assistant keeps a thumbnail folder
 * and the launcher icon path, and for file extensions.
 */
package com.ixlalor.optvassistant.media.util;

import android.os.Environment;

import com.ixlalor.optvassistant.OPTVAssistApp;

import java.io.File;

public class StorageUtils {
  /**
   * Computed when the class loads, so the app context and the external files directory must be
   * available by then.
   */
  public static final String launcherIconPath =
      StorageUtils.getPicturesDir() + "/assistant/ic_launcher.png";

  /**
   * The force flag does not change anything here; the folder is created only when it is missing.
   */
  public static void createThumbnailDir(boolean force) {
    String path =
        OPTVAssistApp.getAppContext()
                .getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                .getPath()
            + "/assistant/.videothumb";
    File dir = new File(path);
    if (!dir.exists()) {
      dir.mkdirs();
    }
  }

  public static String getFileExtension(String path) {
    if (path != null) {
      // The returned extension includes the dot: "a/b.mp4" gives ".mp4", while a null path or one
      // with no dot gives "".
      int ext = path.lastIndexOf(".");
      if (-1 != ext) {
        String fileExt = path.substring(ext);
        return fileExt;
      }
    }
    return "";
  }

  public static String getPicturesDir() {
    return OPTVAssistApp.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
  }
}
