/*
 * Lays out previous and next buttons around a page indicator fixed at two pages, and passes button
 * clicks to a PageNavListener. Every constructor inflates the same layout and wires the buttons.
 * Clicks made before a listener is set, or after it is set to null, are ignored.
 */
package com.ixlalor.optvassistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixlalor.lib.design.widget.OPPageIndicator;
import com.ixlalor.optvassistant.R;

public class PanelPageIndicator extends RelativeLayout {
    private View previousButton;
    private OPPageIndicator pageIndicator;
    private View nextButton;
    private PageNavListener listener;

    public PanelPageIndicator(Context context) {
        super(context);
        initViews();
    }

    public PanelPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PanelPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_page_indicator, this, true);
        pageIndicator = findViewById(R.id.pageIndicator);
        // The page count is set once here, and nothing in this class changes it later.
        pageIndicator.setNumPages(2);
        previousButton = findViewById(R.id.previousButton);
        nextButton = findViewById(R.id.nextButton);
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPrevious();
                }
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNext();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; the button handlers read the field at click time, so the
     * change takes effect on the next click.
     */
    public void setClickListener(PageNavListener listener) {
        this.listener = listener;
    }

    public interface PageNavListener {
        void onPrevious();

        void onNext();
    }
}
