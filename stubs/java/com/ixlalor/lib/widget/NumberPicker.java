// Stand-in for the maker's UI library number picker, written from its callers (the platform NumberPicker).
package com.ixlalor.lib.widget;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {
    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
