/*
 * Collects selection options in one shared builder and launches MultiImageSelectorActivity for a
 * result, passing the options as intent extras.
 */
package com.ixlalor.optvassistant.selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class ImageSelectorBuilder {

    /**
     * With no setters called, a launch allows up to 9 items, count mode 1 and type 0.
     */
    private int maxCount = 9;
    private int countMode = 1;
    private int selectType = 0;

    private ArrayList<String> defaultList;
    /**
     * Setters change this single shared instance and return it. Options set for one launch
     * therefore carry over to the next unless set again, and that includes defaultList.
     */
    private static ImageSelectorBuilder instance;

    public static ImageSelectorBuilder getInstance() {
        if (instance == null) {
            instance = new ImageSelectorBuilder();
        }
        return instance;
    }

    private ImageSelectorBuilder() {
    }


    public ImageSelectorBuilder setMaxCount(int count) {
        maxCount = count;
        return instance;
    }

    public ImageSelectorBuilder setSingleSelectMode() {
        countMode = 1;
        return instance;
    }

    public ImageSelectorBuilder setDefaultList(ArrayList<String> defaultSelected) {
        defaultList = defaultSelected;
        return instance;
    }

    public ImageSelectorBuilder setSelectType(int type) {
        this.selectType = type;
        return instance;
    }

    private Intent createIntent(Context context) {
        Intent intent = new Intent(context, MultiImageSelectorActivity.class);
        intent.putExtra("max_select_count", maxCount);
        intent.putExtra("select_type", selectType);

        // When no list was set, the "default_list" extra is left out entirely.
        if (defaultList != null) {
            intent.putStringArrayListExtra("default_list", defaultList);
        }
        intent.putExtra("select_count_mode", countMode);
        return intent;
    }

    public void start(Activity context, int requestCode) {
        Intent intent = createIntent(context);
        // The result comes back to this Activity's onActivityResult under requestCode.
        context.startActivityForResult(intent, requestCode);
    }


}
