package com.ixlalor.tv;

import android.content.Context;

public class AppContextHolder {

  private static Context appContext;

  /**
   * Returns null until setAppContext has been called; one Context is shared process-wide.
   */
  public static Context getAppContext() {
    return appContext;
  }

  public static void setAppContext(Context context) {
    appContext = context;
  }

}
