// Stand-in for the maker's UI library empty-page view, written from its callers in src/main/java: a
// centred column of an image, the empty text and a "top action" text (hidden until shown by the caller).
package com.ixlalor.lib.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OPEmptyPageView extends LinearLayout {
    private final ImageView emptyImage;
    private final TextView emptyText;
    private final TextView topAction;

    public OPEmptyPageView(Context context) {
        this(context, null);
    }

    public OPEmptyPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        emptyImage = new ImageView(context);
        emptyText = new TextView(context);
        emptyText.setGravity(Gravity.CENTER);
        topAction = new TextView(context);
        topAction.setGravity(Gravity.CENTER);
        topAction.setVisibility(View.GONE);
        addView(emptyImage);
        addView(emptyText);
        addView(topAction);
    }

    public void setEmptyText(String text) {
        emptyText.setText(text);
    }

    public TextView getEmptyTextView() {
        return emptyText;
    }

    public void setEmptyDrawable(Drawable drawable) {
        emptyImage.setImageDrawable(drawable);
    }

    public void setTopActionText(String text) {
        topAction.setText(text);
    }

    public void setTopActionColor(int color) {
        topAction.setTextColor(color);
    }

    public void setTopActionOnClickListener(OnClickListener listener) {
        topAction.setOnClickListener(listener);
    }

    public TextView getTopActionTextView() {
        return topAction;
    }
}
