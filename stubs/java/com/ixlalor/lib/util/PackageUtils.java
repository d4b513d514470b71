// Stand-in for the maker's UI library package helper, written from its callers in src/main/java.
package com.ixlalor.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    /** The versionName of the context's own package ("" if it cannot be read). */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
