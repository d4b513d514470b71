/*
 * Shows short toasts with the application context, passed through ThreadUtils.runOnMainThread. The
 * throttled path suppresses a repeat of the same text within two seconds, and it keeps the last
 * message and time in static fields.
 */
package com.ixlalor.optvassistant.utils;

import android.widget.Toast;

import com.ixlalor.optvassistant.OPTVAssistApp;

public class ToastUtils {
  private static long lastToastTime;
  private static String lastToastMessage;

  public static void showToast(final String message) {
    ThreadUtils.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(OPTVAssistApp.getAppContext(), message, Toast.LENGTH_SHORT).show();
      }
    });
  }

  public static void showToastResource(int strResId) {
    showToastThrottled(OPTVAssistApp.getAppContext().getString(strResId));
  }

  public static void showToastThrottled(String message) {
    long currentTime = System.currentTimeMillis();
    // If the same text arrives at 0, 1500 and 2500 ms, it shows at 0, is skipped at 1500 and shows
    // at 2500. The time is updated only when a toast is shown.
    if (message.equals(lastToastMessage)) {
      if (currentTime - lastToastTime > 2000) {
        showToast(message);
        lastToastTime = currentTime;
        lastToastMessage = message;
      }
    } else {
      showToast(message);
      lastToastTime = currentTime;
      lastToastMessage = message;
    }
  }
}
