// Stand-in for the maker's UI library button, written from its callers (an AppCompat button).
package com.ixlalor.lib.widget.button;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class OPButton extends AppCompatButton {
    public OPButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
