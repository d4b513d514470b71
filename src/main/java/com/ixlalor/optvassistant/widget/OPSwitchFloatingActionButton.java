package com.ixlalor.optvassistant.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ixlalor.lib.widget.button.OPFloatingActionButton;

/**
 * The home screen's floating button that switches to the remote (R.id.switch_device); its icon and
 * colours come from the layout.
 */
public class OPSwitchFloatingActionButton extends OPFloatingActionButton {

    public OPSwitchFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
