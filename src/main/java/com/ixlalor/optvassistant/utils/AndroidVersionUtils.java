/*
 * Reports whether the device runs Android 10 (API level 29, Q) or newer.
 */
package com.ixlalor.optvassistant.utils;

import android.os.Build;

public class AndroidVersionUtils {

    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }


}
