// Stand-in for the maker's UI library Toolbar, written from its callers: the app hands it to
// Activity.setActionBar, so it is the platform Toolbar.
package com.ixlalor.lib.widget.actionbar;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
