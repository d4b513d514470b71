package com.ixlalor.optvassistant.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The remote screen's sheet of TV apps. Closed, it sits below the screen with only its top strip
 * (the handle) showing; an upward drag over its place pulls it open, and a downward drag on it, a
 * tap on the mask view or close() puts it away. The drags come from the host layout
 * (OPRemoteContainerLayout), in the host's coordinates: shouldInterceptTouch decides whether a
 * gesture is the sheet's, handleTouchEvent then moves it. The sheet is a direct child of that
 * host, so the two share coordinates for its top.
 */
public class OPSwitchAppLayout extends FrameLayout {

    public interface OnAppLayoutOpenListener {
        void onOpen();

        void onClose();
    }

    private final RecyclerView appList;
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int handleHeight;
    private final int touchSlop;
    private View maskView;
    private OnAppLayoutOpenListener listener;
    private boolean open;
    private float downX;
    private float downY;
    private float downTranslation;
    private ObjectAnimator hintAnimator;

    public OPSwitchAppLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        handleHeight = Math.round(24 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        appList = new RecyclerView(context);
        appList.setLayoutManager(new GridLayoutManager(context, 4));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.topMargin = handleHeight;
        addView(appList, params);
        handlePaint.setColor(0x66888888);
        setWillNotDraw(false);
    }

    /**
     * The translation that leaves only the handle showing.
     */
    private float closedOffset() {
        return getHeight() - handleHeight;
    }

    /**
     * The list takes the adapter whenever it does not hold it yet (isFirst is the caller's own
     * first-time flag; a recreated view needs the adapter again too). Later lists arrive through
     * the adapter's own notifications.
     */
    public void setAdapter(RecyclerView.Adapter<?> adapter, boolean isFirst) {
        if (appList.getAdapter() != adapter) {
            appList.setAdapter(adapter);
        }
    }

    public void setMaskView(View maskView) {
        this.maskView = maskView;
        maskView.setOnClickListener(v -> close());
        maskView.setVisibility(open ? VISIBLE : GONE);
    }

    public void setOnAppLayoutOpenListener(OnAppLayoutOpenListener listener) {
        this.listener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        settle(false);
    }

    /**
     * Lifts the closed sheet a little twice, to show that it can be pulled up.
     */
    public void playHintAnimation() {
        if (open) {
            return;
        }
        dismissHint();
        float closed = closedOffset();
        hintAnimator = ObjectAnimator.ofFloat(this, TRANSLATION_Y, closed, closed - 2 * handleHeight, closed);
        hintAnimator.setDuration(600);
        hintAnimator.setRepeatCount(1);
        hintAnimator.start();
    }

    public void dismissHint() {
        if (hintAnimator != null) {
            hintAnimator.cancel();
            hintAnimator = null;
            if (!open) {
                setTranslationY(closedOffset());
            }
        }
    }

    /**
     * A vertical drag past the touch slop is the sheet's when it pulls the closed sheet up from
     * anywhere over its place, or pushes the open sheet down from on it while the list is at its
     * top.
     */
    public boolean shouldInterceptTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dismissHint();
                downX = event.getX();
                downY = event.getY();
                downTranslation = getTranslationY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.abs(dy) < touchSlop || Math.abs(dy) < Math.abs(dx)) {
                    return false;
                }
                if (open) {
                    return dy > 0 && downY >= getTop() && !appList.canScrollVertically(-1);
                }
                return dy < 0 && downY >= getTop();
            default:
                return false;
        }
    }

    /**
     * The sheet follows the finger between open and closed; on release it opens if it was pulled
     * up a quarter of the way from closed and stays open unless pushed down a quarter of the way.
     */
    public void handleTouchEvent(MotionEvent event) {
        float closed = closedOffset();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float y = downTranslation + event.getY() - downY;
                setTranslationY(Math.max(0, Math.min(closed, y)));
                updateMask();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float moved = getTranslationY() - downTranslation;
                settle(open ? moved < closed / 4 : moved < -closed / 4);
                break;
            default:
                break;
        }
    }

    private void settle(boolean toOpen) {
        animate().translationY(toOpen ? 0 : closedOffset()).setDuration(250)
                .setUpdateListener(animation -> updateMask()).start();
        if (toOpen != open) {
            open = toOpen;
            if (listener != null) {
                if (open) {
                    listener.onOpen();
                } else {
                    listener.onClose();
                }
            }
        }
    }

    /**
     * The mask darkens the screen as far as the sheet is open and is gone while it is closed.
     */
    private void updateMask() {
        if (maskView == null) {
            return;
        }
        float shown = 1 - getTranslationY() / closedOffset();
        maskView.setAlpha(shown);
        maskView.setVisibility(shown > 0 ? VISIBLE : GONE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!open) {
            setTranslationY(closedOffset());
        }
        updateMask();
    }

    /**
     * Takes touches that land on the sheet and not on an app, so that a drag can begin on the
     * handle or between the icons; the host then intercepts it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float halfWidth = 16 * density;
        float top = (handleHeight - 4 * density) / 2;
        canvas.drawRoundRect(getWidth() / 2f - halfWidth, top, getWidth() / 2f + halfWidth, top + 4 * density,
                2 * density, 2 * density, handlePaint);
    }
}
