/*
 * A LinearLayout whose content comes entirely from R.layout.oneplus_view_power, inflated at
 * construction.
 */
package com.ixlalor.optvassistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ixlalor.membership.sdk.R;

public class OPPowerView extends LinearLayout {
    public OPPowerView(Context context) {
        this(context, null);
    }

    public OPPowerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OPPowerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to this view makes the inflated views its own children.
        LayoutInflater.from(context).inflate(R.layout.oneplus_view_power, this, true);
    }
}
