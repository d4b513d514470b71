// Stand-in for the maker's UI library card view, written from its callers (the AndroidX CardView).
package com.ixlalor.lib.widget.cardview;

import android.content.Context;
import android.util.AttributeSet;

public class OPCardView extends androidx.cardview.widget.CardView {
    public OPCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
