// Stand-in for the maker's UI library progress bar, written from its callers (a platform ProgressBar).
package com.ixlalor.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class OPProgressBar extends ProgressBar {
    public OPProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
