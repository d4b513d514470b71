// Stand-in for the maker's UI library bottom navigation, written from its callers (Material's
// BottomNavigationView).
package com.ixlalor.lib.design.widget;

import android.content.Context;
import android.util.AttributeSet;

public class BottomNavigationView extends com.google.android.material.bottomnavigation.BottomNavigationView {
    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
