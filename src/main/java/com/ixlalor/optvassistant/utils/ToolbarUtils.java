/*
 * Adds an extended toolbar layout beside the main toolbar. The work is posted to the content view
 * so it runs later on the UI thread, once the activity's views are in place.
 */
package com.ixlalor.optvassistant.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.optvassistant.R;

public class ToolbarUtils {

  public static boolean toolbarAdded;

  public static void addBelowToolbar(final Activity activity) {
    ViewGroup rootViewGroup = (ViewGroup) activity.getWindow().getDecorView()
        .findViewById(android.R.id.content);
    rootViewGroup.post(new Runnable() {
      @Override
      public void run() {
        // If the activity has no main toolbar, nothing is added.
        Toolbar toolbar = (Toolbar) rootViewGroup
            .findViewById(R.id.tb_main_toolbar);
        if (toolbar == null) {
          return;
        }

        // Inflated without a parent, so the layout params are set by hand just below.
        View toolbarNew = LayoutInflater.from(activity).inflate(
            R.layout.toolbar_extend, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        toolbarNew.setLayoutParams(layoutParams);
        // Appended as the last child of the toolbar's parent, after the toolbar itself.
        if (toolbar.getParent() != null) {
          ((ViewGroup) toolbar.getParent()).addView(toolbarNew);
        }
      }
    });
  }
}
