/*
 * Shows a small floating window that previews a captured GIF, lets the user tap it to open the
 * saved image or swipe it away, and copies the GIF into the shared image collection in the
 * background. show() does its work on the main looper: it resets the window state, loads the
 * file's bytes into the ImageView, attaches the root view through WindowManager, schedules an
 * auto-hide after 5 seconds and starts a SaveScreenshotTask. Touch handling, the slide animation
 * and the timers all share layoutParams, rootView and the handler's two runnables. A pending hide
 * is cancelled when a drag starts, on a tap and on a new show. A new preview is ignored while the
 * previous save task reports that it is still saving.
 */
package com.ixlalor.optvassistant.manager;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.tv.util.TvLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class ScreenshotOverlay2 {
    private static final String TAG = "ScreenshotOverlay2";
    /**
     * Pixel margins: each is the card radius plus a margin dimension, and each is added to the
     * preview size to get the window size, so the window also covers the margin area.
     */
    private final int marginBottom;
    private final int marginLeft;
    private Context context;
    private Display display;
    private DisplayMetrics displayMetrics;
    /**
     * Main-looper handler: show(), the 300 ms click enable and the 5 s auto-hide all run on it, so
     * view and window calls happen on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ImageView imageView;
    private WindowManager.LayoutParams layoutParams;
    private View rootView;
    /**
     * Latest save started by show(); a tap opens its URI. It stays null until the first show().
     */
    private SaveScreenshotTask saveTask;
    private WindowManager windowManager;
    /**
     * Turns clicks back on 300 ms after show(). It checks attachment first because the overlay may
     * already have been hidden by then.
     */
    private Runnable enableClickRunnable = new Runnable() {
        @Override
        public void run() {
            if (rootView != null && rootView.getParent() != null) {
                rootView.setClickable(true);
            }
        }
    };
    /**
     * Auto-hide posted with a 5 s delay. removeCallbacks matches by instance, so this single field
     * object must be the one that is both posted and removed.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideView();
        }
    };

    /**
     * touchSlop is the platform's scaled distance in pixels that a move must exceed before it
     * counts as a drag. touchDownX and touchDownY hold the raw screen coordinates of the drag
     * anchor.
     */
    private int touchSlop;
    private float touchDownX = 0, touchDownY = 0;
    /**
     * Also the return value of handleTouch. Returning true consumes the event, so the click
     * listener does not fire after a swipe.
     */
    private boolean dragging = false;

    @SuppressLint("ClickableViewAccessibility")
    public ScreenshotOverlay2(Context context) {
        Resources resources = context.getResources();
        int cardRadius = resources.getDimensionPixelOffset(R.dimen.oneplus_contorl_card_radius);
        this.marginLeft = cardRadius + resources.getDimensionPixelSize(R.dimen.oneplus_contorl_margin_left2);
        this.marginBottom = cardRadius + resources.getDimensionPixelSize(R.dimen.oneplus_contorl_margin_bottom2);
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = layoutInflater.inflate(R.layout.oneplus_contorl_capture_image_overlay, null);
        this.imageView = rootView.findViewById(R.id.image);
        // A tap opens whatever URI the save task holds at that moment, then cancels the auto-hide
        // and removes the overlay at once.
        this.rootView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (saveTask != null) {
                    TvLog.logDebug(TAG, "" + saveTask.getSavedUri());
                    openImage(saveTask.getSavedUri());
                }
                handler.removeCallbacks(hideRunnable);
                hideView();
            }
        });

        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TvLog.logDebug(TAG, "onTouch:" + event.getActionMasked());
                return handleTouch(event);
            }
        });

        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.O) {
            // TYPE_APPLICATION_OVERLAY exists only from Android O, so older releases use the
            // system-alert type. The -1 width and height are replaced just below.
            this.layoutParams = new WindowManager.LayoutParams(-1, -1, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 65832, -3);
        } else {
            this.layoutParams = new WindowManager.LayoutParams(-1, -1, 0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 65832, -3);
        }
        layoutParams.gravity = 8388693;
        layoutParams.windowAnimations = 2131887397;
        // For example, marginLeft 20 px plus a 300 px preview width gives a 320 px wide window.
        layoutParams.width = this.marginLeft + resources.getDimensionPixelSize(R.dimen.oneplus_contorl_screenshot_preview_width);
        this.layoutParams.height = this.marginBottom + resources.getDimensionPixelSize(R.dimen.oneplus_contorl_screenshot_preview_height);
        layoutParams.setTitle("TVScreenshot");
        // The display-cutout mode field only exists from Android P.
        if (sdkInt >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The real display metrics are read here but used only for the log line below.
        this.display = this.windowManager.getDefaultDisplay();
        this.displayMetrics = new DisplayMetrics();
        this.display.getRealMetrics(this.displayMetrics);
        TvLog.logDebug(TAG, "mDisplayMetrics.widthPixels:" + this.displayMetrics.widthPixels + " " + this.displayMetrics.heightPixels);
    }

    /**
     * Does nothing unless the view is attached, so the timer, a tap and a swipe can all call it
     * without a check. Clearing the bitmap drops the preview image after removal.
     */
    private void hideView() {
        if (windowManager != null && this.rootView != null && this.rootView.getParent() != null) {
            windowManager.removeView(this.rootView);
            imageView.setImageBitmap(null);
        }
    }

    /**
     * Sends a new-task VIEW intent through an immutable PendingIntent. If send() throws, the same
     * intent is started directly from the context.
     */
    private void openImage(Uri uri) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(uri, "image/gif");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        try {
            pendingIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
            this.context.startActivity(intent);
        }
    }

    private boolean handleTouch(MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            float rawX;
            if (actionMasked != MotionEvent.ACTION_MOVE) {
                if (actionMasked != MotionEvent.ACTION_UP) {
                    if (actionMasked != MotionEvent.ACTION_CANCEL) {
                        // Touch events other than down, move, up and cancel leave the drag state
                        // unchanged.
                        return this.dragging;
                    }
                }
                // On release or cancel after a drag, 125 px (half of the 250 px slide range)
                // decides the outcome. A window offset over 125 dismisses the overlay. So does a
                // translation over 125, for example after dragging 140 px to the right. Anything
                // smaller slides back.
                if (this.dragging) {
                    if (this.layoutParams.x > 125 || Math.abs(this.rootView.getTranslationX()) > 125) {
                        // The exit animation is cleared and pushed to the window before removal,
                        // so the swiped-away overlay disappears without replaying it.
                        this.layoutParams.windowAnimations = 0;
                        if (this.rootView.getParent() != null) {
                            this.windowManager.updateViewLayout(this.rootView, this.layoutParams);
                        }
                        hideView();
                    } else {
                        // A zero window offset means the drag went right and moved the view by
                        // translation, so the negated translation is animated back. Otherwise the
                        // window offset itself is animated back.
                        if (layoutParams.x <= 0) {
                            animateBack((int) -rootView.getTranslationX());
                        } else {
                            animateBack(layoutParams.x);
                        }
                        // Sliding back restarts the 5 s auto-hide that was cancelled when the drag
                        // began.
                        this.handler.postDelayed(this.hideRunnable, 5000);
                    }
                }
            } else {
                rawX = motionEvent.getRawX();
                float rawY = motionEvent.getRawY();
                float deltaX = this.touchDownX - rawX;
                float deltaY = this.touchDownY - rawY;
                // Once the slop is exceeded the anchor moves to the current point, so the offset
                // grows from 0 instead of jumping by the slop distance.
                if ((Math.abs(deltaX) > this.touchSlop || Math.abs(deltaY) > this.touchSlop) && !this.dragging) {
                    this.dragging = true;
                    this.touchDownX = rawX;
                    this.touchDownY = rawY;
                    this.handler.removeCallbacks(this.hideRunnable);
                }
                if (this.dragging) {
                    // The offset is positive when the finger moves left of the anchor and negative
                    // when it moves right.
                    setSlideOffset((int) (this.touchDownX - rawX));
                }
            }
        } else {
            this.touchDownX = motionEvent.getRawX();
            this.touchDownY = motionEvent.getRawY();
            this.dragging = false;
        }
        return this.dragging;
    }

    /**
     * Runs a ValueAnimator from 1 to 0 with its default duration, scaling the start offset each
     * frame. For example, an offset of -80 passes through -40 at the midpoint and ends at 0.
     */
    private void animateBack(final int offset) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                setSlideOffset((int) (((Float) valueAnimator.getAnimatedValue()) * offset));
            }
        });
        valueAnimator.start();
    }

    /**
     * Leftward (positive) offsets are clamped to 0..250 and move the window through
     * layoutParams.x. Rightward (negative) offsets move the view by translationX. Both lower alpha
     * by offset/250. Example: 100 gives x=100, alpha 0.6 and no translation; -50 gives x=0,
     * translation 50 and alpha 0.8.
     */
    private void setSlideOffset(int offset) {
        int clamp = offset < 0 ? 0 : offset > 250 ? 250 : offset;
        if (offset > 0) {
            offset = 0;
        }
        float alpha = 1.0f - (clamp / 250.0f);
        if (offset < 0) {
            this.rootView.setTranslationX(-offset);
            alpha += offset / 250.0f;
        } else if (offset == 0) {
            this.rootView.setTranslationX(0.0f);
        }
        this.layoutParams.x = clamp;
        this.rootView.setAlpha(alpha);
        if (this.rootView.getParent() != null) {
            this.windowManager.updateViewLayout(this.rootView, this.layoutParams);
        }
    }

    /**
     * Work is posted to the main looper, so callers may use any thread. The file is passed on to
     * the save task, which deletes it after copying.
     */
    public void show(final File file) {
        if (saveTask == null || !saveTask.isSaving()) {
            this.handler.post(new Runnable() {
                public void run() {
                    // The size is recomputed from resources on each show rather than kept from the
                    // constructor.
                    layoutParams.width = marginLeft + context.getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_screenshot_preview_width);
                    layoutParams.height = marginBottom + context.getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_screenshot_preview_height);
                    if (rootView.isAttachedToWindow()) {
                        handler.removeCallbacks(hideRunnable);
                        hideView();
                    }
                    // The exit animation may have been cleared by an earlier swipe, so it is
                    // restored here along with the position, alpha and translation.
                    layoutParams.windowAnimations = 2131887397;
                    layoutParams.x = 0;
                    rootView.setAlpha(1.0f);
                    rootView.setTranslationX(0.0f);
                    // The bytes are read before the save task starts, since that task deletes
                    // the file while the image may still be loading.
                    byte[] gifBytes = null;
                    try {
                        gifBytes = FileUtils.readFileToByteArray(file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    com.bumptech.glide.Glide.with(imageView).asGif().apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new RoundedCorners(40))).load(gifBytes).into(imageView);
                    rootView.requestFocus();
                    // Clicks stay disabled for the first 300 ms after the overlay appears, then
                    // enableClickRunnable turns them back on.
                    rootView.setClickable(false);
                    // WindowManager rejects adding a view that is already attached, so any old
                    // attachment is removed first.
                    if (rootView.getParent() != null) {
                        windowManager.removeView(rootView);
                    }
                    windowManager.addView(rootView, layoutParams);
                    imageView.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(enableClickRunnable);
                    handler.postDelayed(enableClickRunnable, 300);
                    handler.removeCallbacks(hideRunnable);
                    handler.postDelayed(hideRunnable, 5000);
                    // Each show creates a fresh task, so the file name and timestamp come from
                    // this moment. The tap handler then sees the new task's URI.
                    saveTask = new SaveScreenshotTask(context);
                    saveTask.execute(new File[]{file});
                }
            });
        }
    }

    /**
     * Copies one GIF file into the external images collection and remembers the new row's URI. The
     * saving flag is what show() checks before starting another preview.
     */
    class SaveScreenshotTask extends AsyncTask<File, Void, Void> {
        private boolean saving = false;
        private Uri savedUri;
        private final String fileName;
        private final long timestamp;
        private Context context;

        public SaveScreenshotTask(Context context) {
            this.context = context;
            // The timestamp is taken when the task is built, not when it runs. It feeds both the
            // file name pattern and the row's date columns.
            this.timestamp = System.currentTimeMillis();
            this.fileName = String.format("Screenshot_%s.gif", new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(this.timestamp)));
        }

        /**
         * Only files[0] is used. It inserts a row, streams the file into it, and then deletes the
         * source.
         */
        protected Void doInBackground(File... files) {
            if (isCancelled()) {
                return null;
            }
            savedUri = null;
            saving = true;
            File file = files[0];
            // The taken date is stored in milliseconds and the added and modified dates in whole
            // seconds. For example, 5999 ms becomes 5.
            long dateSeconds = this.timestamp / 1000;
            try {
                ContentValues contentValues = new ContentValues();
                ContentResolver contentResolver = this.context.getContentResolver();
                contentValues.put("title", this.fileName);
                contentValues.put("_display_name", this.fileName);
                contentValues.put("datetaken", this.timestamp);
                contentValues.put("date_added", dateSeconds);
                contentValues.put("date_modified", dateSeconds);
                contentValues.put("mime_type", "image/gif");
                // The returned URI is kept in the field right away, so the failure path below can
                // delete the row.
                this.savedUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                try (OutputStream outputStream = contentResolver.openOutputStream(this.savedUri);
                     FileInputStream fileInputStream = new FileInputStream(file)) {
                    IOUtils.copy(fileInputStream, outputStream);
                    ConnectAnalytics.traceGifGeneratedSuccess();
                }
                // If anything throws, the source file is kept and any inserted row is removed,
                // leaving savedUri null.
                FileUtils.deleteQuietly(file);
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                if (this.savedUri != null) {
                    this.context.getContentResolver().delete(this.savedUri, null, null);
                    this.savedUri = null;
                }
                return null;
            }
        }

        public Uri getSavedUri() {
            return this.savedUri;
        }

        public boolean isSaving() {
            return this.saving;
        }

        /**
         * Runs on the main thread after the background work, clearing the flag so the next show()
         * is accepted.
         */
        protected void onPostExecute(Void result) {
            this.saving = false;
        }
    }

}
