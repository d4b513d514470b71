/*
 * A RelativeLayout that moves its main children below the system window inset and lets its
 * OPSwitchAppLayout child take touches when nothing covers it. onFinishInflate looks the children
 * up by id, and dispatchApplyWindowInsets then sets their top margins. onInterceptTouchEvent
 * records whether switchAppLayout claimed the event, and onTouchEvent keeps forwarding to it while
 * that holds. Children absent from the layout stay null and are skipped.
 */
package com.ixlalor.optvassistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

import com.ixlalor.membership.sdk.R;
import com.ixlalor.tv.util.TvLog;

public class OPRemoteContainerLayout extends RelativeLayout {

    private View bannerView;

    private View menuView;

    private View toolbarView;

    private View panelView;

    private View overlayView;

    private View headerView;

    private OPSwitchAppLayout switchAppLayout;

    private OPControlTouchView controlTouchView;

    private final int appBarHeight = getResources().getDimensionPixelOffset(R.dimen.appbar_layout_default_height_material);

    private final int bannerTopOffset = getResources().getDimensionPixelOffset(R.dimen.oneplus_page_banner_offset);

    private boolean switchAppIntercepting = false;

    public OPRemoteContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True when the touch grid is not accepting touches and neither the panel nor the overlay is
     * visible; a missing view counts as not showing.
     */
    private boolean isNoOverlayVisible() {
        return (controlTouchView == null || !controlTouchView.isCanTouch()) &&
                (panelView == null || panelView.getVisibility() != VISIBLE) &&
                (overlayView == null || overlayView.getVisibility() != VISIBLE);
    }
    
    private void setTopMargin(View v, int margin){
        // The cast needs margin layout params; the params object is changed in place without
        // requesting a layout.
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams)v.getLayoutParams();
        marginLayoutParams.topMargin = margin;
    }

    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        TvLog.logDebug("OPRemoteContainerLayout","dispatchApplyWindowInsets:"+insets.getSystemWindowInsetTop());
        if(headerView != null){
            setTopMargin(headerView, insets.getSystemWindowInsetTop());
        }
        // With a top inset of 80 and an app bar height of 168, the touch grid, menu and toolbar
        // views get a top margin of 248, while the header gets just the inset.
        if(controlTouchView != null){
            setTopMargin(controlTouchView,
                 appBarHeight + insets.getSystemWindowInsetTop());
        }
        if(bannerView != null){
            setTopMargin(bannerView,
                bannerTopOffset + insets.getSystemWindowInsetTop());
        }
        if(menuView != null){
            setTopMargin(menuView, 
                appBarHeight + insets.getSystemWindowInsetTop());
        }
        if(toolbarView != null){
            setTopMargin(toolbarView, 
                appBarHeight + insets.getSystemWindowInsetTop());
        }

        return super.dispatchApplyWindowInsets(insets);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView = findViewById(R.id.cl_header);
        controlTouchView = findViewById(R.id.remote_touch_grid);
        bannerView = findViewById(R.id.ll_placeholder);
        menuView = findViewById(R.id.media_toolbar_layout);
        toolbarView = findViewById(R.id.ll_float_toolbar);
        switchAppLayout = findViewById(R.id.recent_apps_sheet);
        panelView = findViewById(R.id.rl_display_panel);
        overlayView = findViewById(R.id.layout_placeholder);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The flag is re-evaluated on every intercept check; the event is intercepted if
        // switchAppLayout claims it or the superclass would.
        if (switchAppLayout != null && isNoOverlayVisible()) {
            switchAppIntercepting = switchAppLayout.shouldInterceptTouch(event);
            return switchAppIntercepting || super.onInterceptTouchEvent(event);
        } else {
            switchAppIntercepting = false;
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are forwarded only after switchAppLayout claimed the gesture during interception,
        // and the superclass still handles them too.
        if (switchAppIntercepting && switchAppLayout != null) {
            switchAppLayout.handleTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
