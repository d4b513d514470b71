package com.ixlalor.optvassistant.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlalor.optvassistant.bean.OPTVDevice;

/**
 * A row of the TV list: the TV's name over its address (its model while it has none), a spinner
 * while it connects, and the name in the accent colour once connected. DeviceListAdapter binds the
 * rows and hands the row itself to the click listener, which reads getDeviceInfo.
 */
public class OPDeviceDataView extends LinearLayout {
    private final TextView nameView;
    private final TextView infoView;
    private final ProgressBar progressBar;
    private final int accentColor;
    private final ColorStateList nameColors;
    private OPTVDevice device;

    public OPDeviceDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        nameView = new TextView(context);
        nameView.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
        infoView = new TextView(context);
        infoView.setTextAppearance(android.R.style.TextAppearance_Material_Body1);
        nameColors = nameView.getTextColors();
        texts.addView(nameView);
        texts.addView(infoView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TypedValue accent = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        accentColor = accent.data;
    }

    public void bindDevice(OPTVDevice device) {
        this.device = device;
        nameView.setText(device.getName());
        nameView.setTextColor(device.isConnected() ? ColorStateList.valueOf(accentColor) : nameColors);
        infoView.setText(TextUtils.isEmpty(device.getIp()) ? device.getModel() : device.getIp());
        progressBar.setVisibility(device.isConnectting() ? VISIBLE : GONE);
    }

    public OPTVDevice getDeviceInfo() {
        return device;
    }
}
