package com.ixlalor.optvassistant.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.ixlalor.lib.widget.ArrayUtils;
import com.ixlalor.optvassistant.OPTVAssistApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Shared by all three add methods. zipFiles clears it, so it holds only the current archive's
     * names.
     */
    private static HashSet<String> usedEntryNames = new HashSet<>();

    public static File zipFiles(Context context, File outDirectory,
                                List<String> files, String targetFilePath)
            throws Exception {
        // Clearing here restarts the suffix numbering for each new archive.
        usedEntryNames.clear();
        File outFile = new File(outDirectory,
                UUID.randomUUID().toString() + ".zip");
        ZipOutputStream zipOut = new ZipOutputStream(
                new FileOutputStream(outFile));
        try {

        if (!ArrayUtils.isEmpty(files)) {
            for (String url : files) {
                // Any string starting with "content" is treated as a content URI, not a path.
                if (url.startsWith("content")) {
                    addContentUriToZip(url, zipOut);
                    continue;
                }

                File file = new File(url);
                // Paths that do not exist are skipped without error.
                if (file.exists()) {
                    // Split into parent and name so addToZip can rebuild child paths as it
                    // recurses.
                    String root = file.getParent();
                    addToZip(root, file.getName(), zipOut);
                }
            }
        }
        if (!TextUtils.isEmpty(targetFilePath)) {
            File file = new File(targetFilePath);
            if (file.exists()) {
                String root = file.getParent();
                addToZip(root, file.getName(), zipOut);
            }
        }
        // finish writes the zip's central directory. If an exception escapes, the stream is still
        // closed, but the partly written file stays in outDirectory.
        zipOut.finish();
        } finally {
            zipOut.close();
        }
        return outFile;
    }

    private static void addToZip(String root, String filename,
                                 ZipOutputStream zipOutputStream) throws Exception {
        if (zipOutputStream == null) {
            return;
        }
        File item = new File(root, filename);
        if (item.isFile()) {
            String zipEntryName = filename;
            // Entry names are the bare file name without its folder. For example, dir/a.txt then
            // dir/sub/a.txt become "a.txt" and "a.txt~1". A third "a.txt" becomes "a.txt~2",
            // and so on, so no entry name repeats.
            int suffix = 1;
            while (!usedEntryNames.add(zipEntryName)) {
                zipEntryName = filename + "~" + suffix++;
            }
            ZipEntry entry = new ZipEntry(zipEntryName);
            // The file is opened before putNextEntry, so a file that cannot be read throws before
            // any entry is started. A 10 MiB buffer is allocated for each file copied.
            try (FileInputStream inputStream = new FileInputStream(item)) {
            zipOutputStream.putNextEntry(entry);
            byte[] temp = new byte[1024 * 1024 * 10];
            while (true) {
                int len = inputStream.read(temp);
                if (len == -1) {
                    break;
                }
                zipOutputStream.write(temp, 0, len);
            }
            }
            zipOutputStream.closeEntry();
        } else {
            // A non-empty directory gets no entry of its own, only its flattened contents. An
            // empty one becomes a single entry ending in the separator.
            String[] files = item.list();
            if (files.length <= 0) {
                String zipEntryName = filename;
                int suffix = 1;
                while (!usedEntryNames.add(zipEntryName)) {
                    zipEntryName = filename + "~" + suffix++;
                }
                zipOutputStream.putNextEntry(new ZipEntry(
                        zipEntryName + File.separator));
                zipOutputStream.closeEntry();
            }

            for (int i = 0; i < files.length; i++) {
                // Each child is added with the directory's full path as its new root. Only its
                // bare name becomes the entry name.
                addToZip(root + File.separator + filename + File.separator,
                        files[i], zipOutputStream);
            }
        }
    }

    private static void addContentUriToZip(String contentUri,
                                           ZipOutputStream zipOutputStream)
            throws Exception {
        if (zipOutputStream == null) {
            return;
        }

        // The display name comes from the provider's metadata for the URI.
        DocumentFile documentFile = DocumentFile.fromSingleUri(
                OPTVAssistApp.getAppContext(), Uri.parse(contentUri));
        if (null == documentFile) {
            return;
        }
        String filename = documentFile.getName();

        // Both the descriptor and its stream are closed when the entry is done, even if writing
        // fails.
        try (AssetFileDescriptor descriptor = OPTVAssistApp.getAppContext()
                .getContentResolver().openAssetFileDescriptor(Uri.parse(contentUri), "r");
             InputStream is = descriptor.createInputStream()) {
            String zipEntryName = filename;
            int suffix = 1;
            // Uses the same shared set as addToZip, so names from URIs and from paths are
            // deduplicated together.
            while (!usedEntryNames.add(zipEntryName)) {
                zipEntryName = filename + "~" + suffix++;
            }
            zipOutputStream.putNextEntry(new ZipEntry(zipEntryName));
            byte[] temp = new byte[1024 * 1024 * 10];
            while (true) {
                int len = is.read(temp);
                if (len == -1) {
                    break;
                }
                zipOutputStream.write(temp, 0, len);
            }
            zipOutputStream.closeEntry();
        }
    }
}
