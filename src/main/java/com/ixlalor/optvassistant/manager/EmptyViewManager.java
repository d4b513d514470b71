/*
 * Swaps a target view in its parent for a reusable placeholder that shows an icon, title, subtitle
 * and optional retry action, and swaps it back on hide. The inner host records the target's
 * parent, child index and layout params on the first show or hide. Each later swap replaces the
 * child at that index. The show helpers set all four parts before showing, so content from an
 * earlier call never carries into the next one.
 */
package com.ixlalor.optvassistant.manager;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;

import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.widget.DefaultEmptyView;
import com.ixlalor.tv.util.TvLog;

public class EmptyViewManager {

  private boolean shown;
  private Context context;
  private DefaultEmptyView emptyView;
  private EmptyViewHost viewHost;

  /**
   * A null target is rejected at once, since every later swap depends on it. The placeholder is
   * built here once and reused for every show.
   */
  public EmptyViewManager(Context context, View targetView) {
    if (targetView == null) {
      throw new IllegalArgumentException("You must return a right target view for empty view");
    }
    this.context = context;
    this.viewHost = new EmptyViewHost(targetView);
    this.emptyView = createEmptyView();
  }

  private DefaultEmptyView createEmptyView() {
    return new DefaultEmptyView(context);
  }

  public boolean isShown() {
    return shown;
  }

  public void hide() {
    viewHost.restoreTarget();
    shown = false;
  }

  public EmptyViewManager setEmptyIcon(int iconRes) {
    emptyView.setEmptyIcon(iconRes);
    return this;
  }

  public EmptyViewManager setDefaultEmptyIcon() {
    // Reads both icon attributes from the context theme. getResourceId returns the fixed fallback
    // id when the theme leaves an attribute unset, and the TypedArray must be recycled after
    // reading.
    TypedArray ta = context.obtainStyledAttributes(new int[]{R.attr.oops_empty_icon_res_id,
        R.attr.oops_error_icon_res_id});
    int emptyIconRes = ta.getResourceId(0, 2131231228);
    int errorIconRes = ta.getResourceId(1, 2131231230);
    ta.recycle();
    setEmptyIcon(emptyIconRes);
    return this;
  }

  public EmptyViewManager setDefaultErrorIcon() {
    TypedArray ta = context.obtainStyledAttributes(new int[]{R.attr.oops_empty_icon_res_id,
            R.attr.oops_error_icon_res_id});
    int emptyIconRes = ta.getResourceId(0, 2131231228);
    int errorIconRes = ta.getResourceId(1, 2131231230);
    ta.recycle();
    // Same lookup as setDefaultEmptyIcon, but this applies the second attribute, the error icon.
    setEmptyIcon(errorIconRes);
    return this;
  }

  public EmptyViewManager setRetryListener(View.OnClickListener listener) {
    emptyView.setRetry(listener);
    return this;
  }

  public EmptyViewManager setSubtitle(String subtitle) {
    emptyView.setSubtitle(subtitle);
    return this;
  }

  public EmptyViewManager setTitle(String title) {
    emptyView.setTitle(title);
    return this;
  }

  public void show() {
    viewHost.showView(emptyView);
    shown = true;
  }

  public void showError(String title, String subtitle, View.OnClickListener listener){
    // A null subtitle becomes an empty string, and the listener, which may be null, replaces any
    // earlier retry action.
    setTitle(title).setDefaultErrorIcon();
    setSubtitle(subtitle==null?"":subtitle);
    setRetryListener(listener);
    show();
  }

  public void showDefaultError(){
    // Goes through showMessage, so it uses the empty icon and clears the retry listener.
    showMessage(context.getString(R.string.vod_error_with_retry), context.getString(R.string.vod_error_with_retry_summary));
  }

  public void showTitleOnly(String title){
    setTitle(title).setDefaultEmptyIcon();
    setSubtitle("");
    setRetryListener(null);
    show();
  }

  public void showMessage(String title, String subtitle) {
    setTitle(title).setDefaultEmptyIcon();
    setSubtitle(subtitle==null?"":subtitle);
    setRetryListener(null);
    show();
  }

  private class EmptyViewHost {
    private View targetView;
    private int childIndex;
    private ViewGroup parentView;
    private View currentView;
    private ViewGroup.LayoutParams layoutParams;

    private EmptyViewHost(View targetView) {
      this.targetView = targetView;
    }

    /**
     * Called lazily from showView. If the target has no parent yet, the content frame of its root
     * is used instead. If even that is missing, it logs and leaves parentView null, so the next
     * showView tries again. childIndex is found by identity and keeps its earlier value, 0 at
     * first, if the target is not a direct child.
     */
    private void saveTargetState() {
      layoutParams = targetView.getLayoutParams();

      if (targetView.getParent() != null) {
        parentView = (ViewGroup) targetView.getParent();
      } else {
        parentView = (ViewGroup) targetView.getRootView().findViewById(android.R.id.content);
      }
      if (parentView == null){
        TvLog.logError("EmptyViewManager","check targetView is in view hierarchy.");
        return;
      }

      int childCount = parentView.getChildCount();
      for (int index = 0; index < childCount; index++) {
        if (targetView == parentView.getChildAt(index)) {
          childIndex = index;
          break;
        }
      }
      currentView = targetView;
    }

    private void restoreTarget() {
      showView(targetView);
    }

    private void showView(View view) {
      // Saving on first use lets the manager be built before the target is attached to a window.
      if (parentView == null) {
        saveTargetState();
      }
      currentView = view;
      // Only swaps when a different view sits at the index, so calling show twice does nothing the
      // second time. The incoming view is detached first because a view may have only one parent.
      // It takes the target's layout params, so it fills the same slot.
      if (parentView != null && parentView.getChildAt(childIndex) != view) {
        ViewGroup oldParent = (ViewGroup) view.getParent();
        if (oldParent != null) oldParent.removeView(view);
        parentView.removeViewAt(childIndex);
        parentView.addView(view, childIndex, layoutParams);
      }
    }

  }
}
