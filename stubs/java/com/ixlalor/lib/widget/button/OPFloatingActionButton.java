// Stand-in for the maker's UI library floating action button, written from its callers (Material's FAB).
package com.ixlalor.lib.widget.button;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class OPFloatingActionButton extends FloatingActionButton {
    public OPFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
