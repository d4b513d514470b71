/*
 * Sets up the shared empty-page view with a title, icon and optional retry action. The title takes
 * its text color from the theme's action-bar title attribute, with a resource color as fallback.
 * The retry action is shown only when a click listener is given.
 */
package com.ixlalor.optvassistant.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.ixlalor.lib.widget.OPEmptyPageView;
import com.ixlalor.membership.sdk.R;

public class DefaultEmptyView extends OPEmptyPageView {
    public DefaultEmptyView(Context context) {
        super(context);
    }

    public DefaultEmptyView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void setTitle(String title) {
        setEmptyText(title);
        // Reads the color from the current theme so the title matches the action bar; the resource
        // color is used if the theme does not define the attribute.
        TypedArray textArr = getContext().getTheme().obtainStyledAttributes(
                new int[]{R.attr.onePlusActionbarTitleColor});
        int textColor = textArr.getColor(0, getResources().getColor(
                R.color.oneplus_contorl_text_color_primary_default));
        textArr.recycle();
        getEmptyTextView().setTextColor(textColor);
    }
    public void setTitle(int resId) {
        String strTitle = getResources().getString(resId);
        setTitle(strTitle);
    }

    public void setSubtitle(String subTitle) {
    }
    public void setSubtitle(int resId) {
    }

    public void setRetry(OnClickListener listener) {
        setTopActionText(getResources().getString(R.string.string_empty_retry));
        setTopActionColor(getResources().getColor(R.color.colorAccent));
        setTopActionOnClickListener(listener);
        // Passing null hides the retry action, even though its text and color were already set.
        getTopActionTextView().setVisibility(listener != null ?
                View.VISIBLE : View.GONE);
    }

    public void setEmptyIcon(int resId) {
        setEmptyDrawable(getResources().getDrawable(resId));
    }
}
