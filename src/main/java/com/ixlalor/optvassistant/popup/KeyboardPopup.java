/*
 * Invisible, zero-width, full-height popup attached to the activity's content view with
 * adjust-resize, so its visible display frame shrinks while the soft keyboard is open. On every
 * global layout, the gap between display height and frame bottom is measured. The listener hears
 * only when that gap changes, and it receives InputMethodUtils.getKeyboardHeight rather than the
 * measured gap.
 */
package com.ixlalor.optvassistant.popup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.utils.InputMethodUtils;

public class KeyboardPopup extends PopupWindow {
  private KeyboardListener listener;
  private Activity activity;
  private View anchorView;
  private View contentView;
  private int portraitHeight;
  private int landscapeHeight;
  private int lastHeight = 0;

  public KeyboardPopup(Activity activity) {
    super(activity);
    this.activity = activity;
    LayoutInflater inflater = (LayoutInflater)activity
      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    contentView = inflater.inflate(R.layout.popup_keyboard, null, false);
    setContentView(contentView);
    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    anchorView = activity.findViewById(android.R.id.content);
    // Zero width keeps the popup from covering content, while full height lets it follow the
    // resize caused by the keyboard.
    setWidth(0);
    setHeight(WindowManager.LayoutParams.MATCH_PARENT);
    // Showing is deferred until after layout, because show() returns early while the anchor has no
    // window token.
    anchorView.post(new Runnable() {
      public void run() {
        KeyboardPopup.this.show();
      }
    });
    contentView.getViewTreeObserver().addOnGlobalLayoutListener(
      new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
          if (null != contentView) {
            measureKeyboard();
          }
        }
      }
    );
  }

  private int getOrientation() {
    return activity.getResources().getConfiguration().orientation;
  }

  private void measureKeyboard() {
    int orientation = getOrientation();
    Point point = new Point();
    activity.getWindowManager().getDefaultDisplay().getSize(point);

    Rect rect = new Rect();
    contentView.getWindowVisibleDisplayFrame(rect);

    // the part of the screen below the visible frame is taken by the keyboard
    int boundY = rect.bottom;
    // Example: display height 1920 and frame bottom 1200 give a gap of 720.
    int height = point.y - boundY;

    // Clamps a frame bottom larger than the display size, so a closed keyboard reports 0.
    if (height < 0) {
      height = 0;
    }

    if (height == 0) {
      notifyListener(0, orientation);
    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      portraitHeight = height;
      notifyListener(height, orientation);
    } else {
      landscapeHeight = height;
      notifyListener(height, orientation);
    }
  }

  private void notifyListener(int height, int orientation) {
    KeyboardListener keyboardListener = listener;
    // Repeated layouts with the same gap are ignored; lastHeight stores the measured gap, not the
    // reported value.
    if (null != keyboardListener && lastHeight != height) {
      lastHeight = height;
      keyboardListener.onHeightChanged(InputMethodUtils.getKeyboardHeight(activity), orientation);
    }
  }

  /**
   * Clears the listener first so layout passes during dismissal report nothing.
   */
  public void release() {
    listener = null;
    dismiss();
  }

  public void setListener(KeyboardListener listener) {
    this.listener = listener;
    // Resetting lastHeight makes the first nonzero gap after a new listener is set notify again.
    if (null == listener) {
      lastHeight = 0;
    }
  }

  public void show() {
    if (isShowing()) {
      return;
    }
    if (null == anchorView.getWindowToken()) {
      return;
    }
    // A background drawable is set before showing so the popup window stays transparent.
    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
  }
}
