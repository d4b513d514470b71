package com.ixlalor.optvassistant.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ixlalor.optvassistant.R;

import java.util.Locale;

/**
 * Poster or thumbnail tile: an image that Glide loads from a URL or a file path (the caller's
 * drawable shows while loading and when there is nothing to load), rounded corners unless turned
 * off, the provider's badge in the top-right corner when the site code names one (a drawable of
 * that name, as OPWhateverItemView's badges are named), and a selection frame that grows in when
 * the tile is picked.
 */
public class OPCommonAlbumView extends FrameLayout {
    private final ImageView imageView;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean cornerEnable = true;
    private Drawable badge;
    /**
     * How far the selection frame is shown, from 0 (none) to 1.
     */
    private float expand;
    private ValueAnimator expandAnimator;

    public OPCommonAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        imageView = new ImageView(context);
        imageView.setId(R.id.common_audio_thumb);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        TypedValue accent = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        framePaint.setColor(accent.data);
        framePaint.setStyle(Paint.Style.STROKE);
        setWillNotDraw(false);
    }

    private float cornerRadius() {
        return cornerEnable ? 6 * density : 0;
    }

    public void setCornerEnable(boolean cornerEnable) {
        this.cornerEnable = cornerEnable;
    }

    public void setPhotoURL(String siteCode, String url) {
        setPhotoURL(siteCode, url, 0);
    }

    /**
     * placeholderRes 0 shows nothing while loading.
     */
    public void setPhotoURL(String siteCode, String url, int placeholderRes) {
        badge = null;
        if (!TextUtils.isEmpty(siteCode)) {
            int badgeRes = getResources().getIdentifier(siteCode.toLowerCase(Locale.ROOT), "drawable",
                    getContext().getPackageName());
            badge = badgeRes == 0 ? null : getContext().getDrawable(badgeRes);
        }
        RequestOptions options = new RequestOptions().placeholder(placeholderRes).error(placeholderRes);
        options = cornerEnable
                ? options.transform(new CenterCrop(), new RoundedCorners(Math.round(cornerRadius())))
                : options.centerCrop();
        Glide.with(this).load(url).apply(options).into(imageView);
        invalidate();
    }

    public void setThumbnailURL(String siteCode, String path, int placeholderRes) {
        setPhotoURL(siteCode, path, placeholderRes);
    }

    public void showExpanded() {
        setExpand(1);
    }

    public void startExpandAnimation() {
        setExpand(0);
        expandAnimator = ValueAnimator.ofFloat(0, 1);
        expandAnimator.setDuration(200);
        expandAnimator.addUpdateListener(animation -> {
            expand = (float) animation.getAnimatedValue();
            invalidate();
        });
        expandAnimator.start();
    }

    public void hide() {
        setExpand(0);
    }

    private void setExpand(float value) {
        if (expandAnimator != null) {
            expandAnimator.cancel();
            expandAnimator = null;
        }
        expand = value;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (badge != null) {
            // 16 dp high, keeping the badge's aspect ratio, 6 dp in from the top and right edges.
            int height = Math.round(16 * density);
            int width = height * badge.getIntrinsicWidth() / badge.getIntrinsicHeight();
            int inset = Math.round(6 * density);
            badge.setBounds(getWidth() - inset - width, inset, getWidth() - inset, inset + height);
            badge.draw(canvas);
        }
        if (expand > 0) {
            float stroke = 3 * density * expand;
            framePaint.setStrokeWidth(stroke);
            framePaint.setAlpha(Math.round(255 * expand));
            canvas.drawRoundRect(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2,
                    cornerRadius(), cornerRadius(), framePaint);
        }
    }
}
