// Stand-in for the maker's UI library switch, written from its callers (an AppCompat SwitchCompat).
package com.ixlalor.lib.widget.button;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class OPSwitch extends SwitchCompat {
    public OPSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
