/*
 * Keeps TV background images and their margins for each partner. copyToCache puts a private copy
 * of a source file in app storage. The save and get pairs store and read an image path and four
 * margins in the "downloaded_resource" preferences, under keys made from a fixed prefix plus the
 * partner id. There are two independent sets, plain and "with name", each with its own keys. Fixed
 * default margin arrays and drawable ids are provided as well.
 */
package com.ixlalor.optvassistant.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.ixlalor.optvassistant.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class TvBackgroundCache {

    public static File copyToCache(Context context, File src) {
        File directory;
        // getDataDir exists only from API 24, so older devices use the cache directory instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            directory = new File(context.getDataDir(), "tv_bg_cache_dir");
        } else {
            directory = new File(context.getCacheDir(), "tv_bg_cache_dir");
        }

        if (!directory.exists()) {
            // mkdir creates only one level, below a directory that the app context supplies.
            directory.mkdir();
        }

        // The copy keeps the source file name, so copying another file with the same name
        // overwrites the earlier copy.
        File dst = new File(directory, src.getName());

        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            // The try-with-resources closes both streams, whether the copy succeeds or fails.
            IOUtils.copy(in, out);
        } catch (IOException e) {
            // A failed copy is printed, any partial destination is removed and null is returned.
            e.printStackTrace();
            dst.delete();
            return null;
        }

        return dst;
    }

    public static int[] getSmallDefaultMargins() {
        // Each value is the sum shown, which gives {36, 42, 36, 84} in left, top, right, bottom
        // order.
        int paddingLeft = 30 + 6;
        int paddingTop = 36 + 6;
        int paddingRight = 30 + 6;
        int paddingBottom = 72 + 12;
        return new int[]{paddingLeft, paddingTop, paddingRight, paddingBottom};
    }

    public static int[] getLargeDefaultMargins() {
        // The order matches the small set: {330, 280, 330, 468}.
        int paddingLeft = 275 + 55;
        int paddingTop = 240 + 40;
        int paddingRight = 275 + 55;
        int paddingBottom = 390 + 78;
        return new int[]{paddingLeft, paddingTop, paddingRight, paddingBottom};
    }

    public static int getDefaultBackgroundResId() {
        return R.drawable.bg_box_sound_2;
    }

    public static int getLargeDefaultBackgroundResId() {
        return R.drawable.bg_box_sound_4;
    }

    public static File getTvBackground(Context context, String partnerId) {
        SharedPreferences sp = context.getSharedPreferences("downloaded_resource", Context.MODE_PRIVATE);
        // The key is the prefix joined directly to partnerId. A null id becomes the text "null"
        // through string concatenation.
        String path = sp.getString("tv_bg" + partnerId, null);
        if (path == null) {
            return null;
        }
        // The stored path is wrapped as it is, without checking that the file still exists.
        return new File(path);
    }

    public static int[] getMargins(Context context, String partnerId) {
        SharedPreferences sp = context.getSharedPreferences("downloaded_resource", Context.MODE_PRIVATE);
        // Each margin falls back to 0 when it was never saved, so an unknown partner gets {0, 0,
        // 0, 0}.
        int left = sp.getInt("left_margin" + partnerId, 0);
        int top = sp.getInt("top_margin" + partnerId, 0);
        int right = sp.getInt("right_margin" + partnerId, 0);
        int bottom = sp.getInt("bottom_margin" + partnerId, 0);
        return new int[]{left, top, right, bottom};
    }

    public static File getTvBackgroundWithName(Context context, String partnerId) {
        SharedPreferences sp = context.getSharedPreferences("downloaded_resource", Context.MODE_PRIVATE);
        // This reads the "with name" key set, which is separate from tv_bg. Saving one never
        // changes the other.
        String path = sp.getString("tv_bg_with_name" + partnerId, null);
        if (path == null) {
            return null;
        }
        return new File(path);
    }

    public static int[] getMarginsWithName(Context context, String partnerId) {
        SharedPreferences sp = context.getSharedPreferences("downloaded_resource", Context.MODE_PRIVATE);
        // These keys must match the ones written by saveMarginsWithName, or stored values are
        // silently read as 0.
        int left = sp.getInt("left_margin_with_name" + partnerId, 0);
        int top = sp.getInt("top_margin_with_name" + partnerId, 0);
        int right = sp.getInt("right_margin_with_name" + partnerId, 0);
        int bottom = sp.getInt("bottom_margin_with_name" + partnerId, 0);
        return new int[]{left, top, right, bottom};
    }

    public static void saveMargins(Context context, String partnerId, int left, int top, int right, int bottom) {
        SharedPreferences sp = context.getSharedPreferences("downloaded_resource", Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getMargins call right after sees the new values. The keys must match getMargins
        // exactly.
        sp.edit()
                .putInt("left_margin" + partnerId, left)
                .putInt("top_margin" + partnerId, top)
                .putInt("right_margin" + partnerId, right)
                .putInt("bottom_margin" + partnerId, bottom)
                .apply();
    }

    public static void saveTvBackground(Context context, String partnerId, String path) {
        SharedPreferences sp = context.getSharedPreferences("downloaded_resource", Context.MODE_PRIVATE);
        // Only the path string is stored. The file is not copied or checked here.
        sp.edit()
                .putString("tv_bg" + partnerId, path)
                .apply();
    }

    public static void saveMarginsWithName(Context context, String partnerId, int left, int top, int right, int bottom) {
        SharedPreferences sp = context.getSharedPreferences("downloaded_resource", Context.MODE_PRIVATE);
        // This writes the same four-margin layout under the _with_name keys that
        // getMarginsWithName reads.
        sp.edit()
                .putInt("left_margin_with_name" + partnerId, left)
                .putInt("top_margin_with_name" + partnerId, top)
                .putInt("right_margin_with_name" + partnerId, right)
                .putInt("bottom_margin_with_name" + partnerId, bottom)
                .apply();
    }

    public static void saveTvBackgroundWithName(Context context, String partnerId, String path) {
        SharedPreferences sp = context.getSharedPreferences("downloaded_resource", Context.MODE_PRIVATE);
        sp.edit()
                .putString("tv_bg_with_name" + partnerId, path)
                .apply();
    }
}
