/*
 * Static helpers that read the soft keyboard's visible height and hide or show it through
 * InputMethodManager. Each helper catches any exception and prints its stack trace instead of
 * passing it on.
 */
package com.ixlalor.optvassistant.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Method;

public class InputMethodUtils {

  // 获取键盘高度
  public static int getKeyboardHeight(Context context) {
    InputMethodManager inputMethodManager = (InputMethodManager) context
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    // Returned only when the reflective lookup or call throws.
    int height = 874;
    try {
      Class<?> c = InputMethodManager.class;
      // The method is looked up by name through reflection. If the platform lacks it,
      // NoSuchMethodException is caught and the fallback height is used.
      Method method = c.getMethod("getInputMethodWindowVisibleHeight");
      method.setAccessible(true);
      return (Integer) method.invoke(inputMethodManager);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return height;
  }

  // 隐藏键盘
  public static void hideKeyboard(Context context, View view) {
    try {
      InputMethodManager inputMethodManager = (InputMethodManager) context
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      if (inputMethodManager != null) {
        // With HIDE_NOT_ALWAYS, a keyboard that was opened with SHOW_FORCED stays visible.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  // 展示键盘
  public static void showKeyboard(Context context, final View view) {
    try {
      InputMethodManager inputMethodManager = (InputMethodManager) context
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      if (inputMethodManager != null) {
        // The view takes focus first, because showSoftInput acts on the view that holds input
        // focus.
        view.requestFocus();
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
