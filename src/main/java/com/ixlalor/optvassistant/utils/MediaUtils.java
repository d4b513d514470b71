/*
 * Resolves MIME types from file paths, builds MediaStore content URIs from row ids by media kind,
 * and sorts album folders by item count.
 */
package com.ixlalor.optvassistant.utils;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.ixlalor.optvassistant.bean.local.LocalMediaFolder;
import com.ixlalor.optvassistant.common.MimeTypes;

import java.io.File;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;

public class MediaUtils {

  private static String guessMimeType(File target) {
    return URLConnection.getFileNameMap().getContentTypeFor(target.getName());
  }

  public static String getMimeType(String file) {
    // The type is tried first from the extension through MimeTypeMap, then from the JDK file-name
    // map, and finally defaults to image/jpeg, so the result is never empty.
    String extension = MimeTypeMap.getFileExtensionFromUrl(file);
    String mimeTypeFromExtension = MimeTypeMap.getSingleton()
        .getMimeTypeFromExtension(extension.toLowerCase());
    if (TextUtils.isEmpty(mimeTypeFromExtension)) {
      mimeTypeFromExtension = MediaUtils.guessMimeType(new File(file));
    }
    if (TextUtils.isEmpty(mimeTypeFromExtension)) {
      mimeTypeFromExtension = "image/jpeg";
    }
    return mimeTypeFromExtension;
  }

  //构造外部uri
  public static String buildMediaUri(long id, String mimeType) {
    Uri baseUri;
    // Picks the MediaStore collection from the MIME type, with the generic external Files table
    // for other types. For example, id 42 with "image/png" gives the images URI with /42 appended.
    if (MimeTypes.isImage(mimeType)) {
      baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    } else if (MimeTypes.isVideo(mimeType)) {
      baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    } else if (MimeTypes.isAudio(mimeType)) {
      baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    } else {
      baseUri = MediaStore.Files.getContentUri("external");
    }
    Uri fileUri = ContentUris.withAppendedId(baseUri, id);
    return fileUri.toString();
  }

  //相册排序
  public static void sortFolders(List<LocalMediaFolder> folders) {
    // Sorts by getFolderTotalNum in descending order, so totals 3 and 10 put the 10-item folder
    // first. A folder with null getData compares equal to every other folder.
    Collections.sort(folders, (lhs, rhs) -> {
      if (lhs.getData() != null && rhs.getData() != null) {
        int lId = lhs.getFolderTotalNum();
        int rId = rhs.getFolderTotalNum();
        return Integer.compare(rId, lId);
      } else {
        return 0;
      }
    });
  }
}
