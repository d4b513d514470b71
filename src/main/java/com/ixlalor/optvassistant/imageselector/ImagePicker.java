/*
 * Collects picker options on one shared instance and launches the selector activity for a result,
 * with the options as intent extras. Options are set through chained setters and read by start.
 * start checks storage read permission before building the intent; without it, start only shows a
 * toast. Because the instance is reused, options set for one launch remain for the next unless
 * they are set again.
 */
package com.ixlalor.optvassistant.imageselector;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.utils.ToastUtils;

import java.util.ArrayList;

public class ImagePicker {
    private static ImagePicker instance = null;
    private int selectMode = 1;
    private int maxCount = 9;
    private int fileType = 1;
    private ArrayList<String> defaultList;
    private int queryType = 1;

    private ImagePicker() {
    }

    /**
     * Lazily creates the single instance on the first call; every setter returns this same object,
     * so calls can be chained from getInstance.
     */
    public static ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    private Intent buildIntent(Context ctx) {
        Intent intent = new Intent(ctx, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.KEY_LIMIT_COUNT, this.maxCount);
        // The default list extra is left out while no list is set, so the activity's hasExtra
        // check fails and it starts with no preselected paths.
        if (this.defaultList != null) {
            intent.putStringArrayListExtra(MultiImageSelectorActivity.KEY_DEFAULT_LIST, this.defaultList);
        }
        intent.putExtra(MultiImageSelectorActivity.KEY_COUNT_MODE, this.selectMode);
        intent.putExtra(MultiImageSelectorActivity.KEY_FILE_TYPE, this.fileType);
        intent.putExtra(MultiImageSelectorActivity.KEY_QUERY_TYPE, this.queryType);
        return intent;
    }

    private boolean hasStoragePermission(Context context) {
        // Below API 16 (Jelly Bean) the permission check is skipped and treated as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void start(Activity activity, int requestCode) {
        if (hasStoragePermission(activity)) {
            activity.startActivityForResult(buildIntent(activity), requestCode);
        } else {
            ToastUtils.showToastResource(R.string.storage_permission);
        }
    }

    public ImagePicker setMaxCount(int i) {
        this.maxCount = i;
        return instance;
    }

    public ImagePicker setFileType(int fileType) {
        this.fileType = fileType;
        return instance;
    }

    /**
     * Sets count mode 1, which is also the initial value of selectMode.
     */
    public ImagePicker setSingleMode() {
        this.selectMode = 1;
        return instance;
    }

    public ImagePicker setDefaultList(ArrayList<String> arrayList) {
        this.defaultList = arrayList;
        return instance;
    }

    public ImagePicker setQueryType(int i) {
        this.queryType = i;
        return instance;
    }
}
