// Stand-in for the maker's UI library search view, written from its callers: an AndroidX SearchView
// (its callers look up the AppCompat search_src_text field) that the platform action bar expands too.
package com.ixlalor.lib.widget;

import android.content.Context;

public class SearchView extends androidx.appcompat.widget.SearchView implements android.view.CollapsibleActionView {
    public SearchView(Context context) {
        super(context);
    }
}
