// Stand-in for the maker's UI library toast, written from its callers in src/main/java (platform toasts).
package com.ixlalor.lib.widget;

import android.content.Context;
import android.widget.Toast;

public class OPToast {

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
