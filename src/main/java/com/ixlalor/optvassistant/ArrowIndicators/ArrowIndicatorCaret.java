/*
 * Shows an up or down caret as an image. The view owns one CaretDrawable, passes progress to it,
 * and recolours it whenever the enabled state changes.
 */
package com.ixlalor.optvassistant.ArrowIndicators;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixlalor.membership.sdk.R;

/**
 * 显示下拉框UI，可动态调节状态
 */

public class ArrowIndicatorCaret extends ImageView {
    private static final String TAG = ArrowIndicatorCaret.class.getSimpleName();
    protected final CaretDrawable caretDrawable;

    public ArrowIndicatorCaret(Context context, AttributeSet attrs){
        super(context,attrs);
        caretDrawable=new CaretDrawable(context);
        // Lets the drawable's invalidateSelf calls reach this view, so progress and colour changes
        // get redrawn.
        caretDrawable.setCallback(this);
        setImageDrawable(caretDrawable);
    }

    public CaretDrawable getCaretDrawable(){
        return caretDrawable;
    }
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabled uses the active colour and disabled the inactive one, and the caret paint is
        // updated on every call.
        caretDrawable.setCaretColor(getContext().getColor(enabled? R.color.oneplus_contorl_icon_color_active_dark:
                R.color.oneplus_contorl_icon_color_inactive_dark));
    }



    public void setProgress(float progress) {
        this.caretDrawable.setProgress(progress);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepts the caret drawable as one of this view's own, so its invalidation requests are
        // honoured.
        return super.verifyDrawable(who) || (who == getCaretDrawable());
    }
}
