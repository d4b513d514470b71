/*
 * Shows a poster tile. bind sizes an inner container from a given width, loads the image at that
 * size, stamps a provider badge in its top-right corner, and sends clicks on the poster view to
 * the listener given to setOnClickListener. setClicked grows the poster view from zero to roughly
 * the container diagonal while a Lottie animation plays, and reset cancels both and restores the
 * icon size. bind has to run before reset or setClicked, since the child views, iconSize and
 * scaleFactor are only set there.
 */
package com.ixlalor.optvassistant.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixlalor.optvassistant.R;

public class OPWhateverItemView extends FrameLayout {
    private ImageView posterImage;
    private ImageView posterView;
    private LottieAnimationView lottieView;
    private ViewGroup container;
    private AnimationDrawable frameAnimation;
    private int iconSize;
    /**
     * Ratio of half the container diagonal to half the icon size, set in bind; setClicked
     * multiplies it by iconSize to get the final poster size.
     */
    private float scaleFactor;
    private boolean clicked;
    /**
     * Set through the overridden setOnClickListener and called only for clicks on posterView.
     */
    private View.OnClickListener clickListener;
    private View overlayView;

    public OPWhateverItemView(Context context) {
        this(context, null);
    }

    public OPWhateverItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OPWhateverItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_whatever_item, this, true);
    }

    /**
     * 处理三方源的icon
     */
    private Bitmap addProviderBadge(Bitmap bitmap, String s) {
        // A null or empty provider name returns the input bitmap itself.
        if (TextUtils.isEmpty(s)) {
            return bitmap;
        }
        int resId = 0;
        // Matching ignores case, and a name not listed leaves resId at 0, so the input is returned
        // unchanged.
        switch (s.toLowerCase()) {
            case "altbalaji":
                resId = R.drawable.altbalaji;
                break;
            case "zee5":
                resId = R.drawable.zee5;
                break;
            case "jio":
                resId = R.drawable.jio;
                break;
            case "hungama":
                resId = R.drawable.hungama;
                break;
            case "docubay":
                resId = R.drawable.docubay;
                break;
            case "epicon":
                resId = R.drawable.epicon;
                break;
            case "eros":
                resId = R.drawable.eros;
                break;
            case "flickstree":
                resId = R.drawable.flickstree;
                break;
            case "mxplayer":
                resId = R.drawable.mxplayer;
                break;
            case "shemaroome":
                resId = R.drawable.shemaroome;
                break;
            case "sonyliv":
                resId = R.drawable.sonyliv;
                break;
            case "sunnxt":
                resId = R.drawable.sunnxt;
                break;
            case "voot":
                resId = R.drawable.voot;
                break;
            case "yupptv":
                resId = R.drawable.yupptv;
                break;
            case "primevideo":
                resId = R.drawable.primevideo;
                break;
        }
        if (resId == 0) {
            return bitmap;
        }
        Paint paint = new Paint();
        // The badge is drawn onto a new ARGB_8888 bitmap of the same size with the poster drawn
        // first, which leaves the loaded bitmap as it was.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        // 画入背景
        canvas.drawBitmap(bitmap, 0, 0, paint);
        float top = getResources().getDimension(com.ixlalor.membership.sdk.R.dimen.oneplus_contorl_padding_space2);
        float right = getResources().getDimension(com.ixlalor.membership.sdk.R.dimen.oneplus_contorl_padding_space2);
        Bitmap smallB = scaleBadgeBitmap(resId);
        // The badge's right edge sits `right` pixels inside the poster's right edge, and its top
        // sits `top` pixels below the poster's top.
        canvas.drawBitmap(smallB, bitmap.getWidth() - smallB.getWidth() - right, top, null);
        // The scaled badge is only needed for this one draw, so it is recycled straight away.
        smallB.recycle();
        return newBitmap;
    }

    private Bitmap scaleBadgeBitmap(int resId) {
        Bitmap b = BitmapFactory.decodeResource(getResources(), resId);
        float height = getResources().getDimension(R.dimen.widget_whatever_provider);
        // One factor for both axes keeps the aspect ratio: a 60 px tall source with a 30 px target
        // height scales by 0.5 in each direction.
        float scaleFactor = (float) height / b.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor, scaleFactor);
        Bitmap resizedBitmap = Bitmap.createBitmap(
                b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        // createBitmap can return the same instance when no scaling is needed, and recycling it
        // then would free the result, so only a distinct source bitmap is recycled.
        if (resizedBitmap != b) {
            b.recycle();
        }
        return resizedBitmap;
    }

    public void bind(int width, String url, String providerName) {
        container = findViewById(R.id.container);
        posterImage = findViewById(R.id.posterImage);
        overlayView = findViewById(R.id.overlayView);
        posterView = findViewById(R.id.posterView);
        lottieView = findViewById(R.id.lottieView);
        frameAnimation = (AnimationDrawable) posterView.getDrawable();
        iconSize = getResources().getDimensionPixelSize(R.dimen.widget_whatever_poster_item_width);
        // 88%
        int perHeight = Math.round(width * 88.0f / 100);
        int perWidth = Math.round(perHeight * 2.0f / 3);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(perWidth, perHeight);
        layoutParams.gravity = Gravity.CENTER;
        container.setLayoutParams(layoutParams);
        // Half the container diagonal: for 176 × 264 that is sqrt(100672)/2 ≈ 158.6. iconSize/2 is
        // integer division, so an iconSize of 100 divides by 50 and gives scaleFactor ≈ 3.17.
        double containerDiagonal = Math.sqrt(perWidth * perWidth + perHeight * perHeight) / 2.0;
        scaleFactor = (float) containerDiagonal / (iconSize / 2);
        // Glide decodes the image at the container size with a centre crop, and onResourceReady
        // runs later, so the badged poster appears some time after bind returns.
        Glide.with(this).asBitmap().load(url).apply(
                RequestOptions.centerCropTransform()).into(
                new SimpleTarget<Bitmap>(perWidth, perHeight) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        Bitmap bitmapTest = addProviderBadge(bitmap, providerName);
                        posterImage.setImageBitmap(bitmapTest);
                    }
                }
        );
        posterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    public boolean isClicked() {
        return clicked;
    }

    public void reset() {
        clicked = false;
        // The update listener is cleared as well as cancelled, because animate() hands back the
        // same animator for this view and setClicked's listener would otherwise remain attached to
        // it.
        posterView.animate().setUpdateListener(null).cancel();
        lottieView.cancelAnimation();
        lottieView.setFrame(0);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) posterView.getLayoutParams();
        // Puts the poster back to a square of iconSize, whatever size the click animation had
        // reached.
        layoutParams.width = layoutParams.height = iconSize;
        posterView.setLayoutParams(layoutParams);
    }

    public void setClicked() {
        clicked = true;
        FrameLayout.LayoutParams posterParams = (FrameLayout.LayoutParams) posterView.getLayoutParams();
        // The property animator changes no property; it only supplies 300 ms of frames. Each frame
        // sets width and height to fraction × scaleFactor × iconSize, so the poster grows from 0
        // to about the container diagonal (3.17 × 100 ≈ 317 px in the example).
        posterView.animate().setDuration(300).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                posterParams.width = posterParams.height = (int) (fraction * scaleFactor * iconSize);
                posterView.setLayoutParams(posterParams);
            }
        }).start();
        lottieView.playAnimation();
    }

    /**
     * Overridden so the listener is stored rather than attached to this frame; bind sends only
     * posterView clicks to it.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        clickListener = l;
    }
}
