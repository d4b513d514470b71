/*
 * Shows a small floating preview window at the bottom-end corner after a screenshot or screen
 * recording, while the media is written to the shared media store in the background. showPreview
 * attaches the view through the WindowManager, posts a 300 ms click enable and a 5000 ms
 * auto-hide, and for screenshots starts a ScreenshotSaveTask. saveVideo runs a VideoSaveTask on
 * the path from newVideoFilePath and shows its thumbnail when done. A tap opens the saved item; a
 * horizontal drag moves and fades the window and either dismisses it past 125 px or animates it
 * back. hideOverlay and the screenshot task share the preview bitmap and coordinate who recycles
 * it.
 */
package com.ixlalor.optvassistant.manager;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.utils.BitmapUtils;
import com.ixlalor.optvassistant.utils.PreferenceUtils;
import com.ixlalor.tv.util.TvLog;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenshotOverlay {
    private static final String TAG = "ScreenshotOverlay";
    /**
     * Created once by getInstance and kept afterwards, along with the first Context passed in.
     */
    private static ScreenshotOverlay instance;

    private Context context;
    private Display display;
    private WindowManager.LayoutParams windowParams;
    private WindowManager windowManager;
    private View rootView;
    private DisplayMetrics displayMetrics;
    private Handler handler = new Handler();
    /**
     * The bitmap on screen; the same object is handed to ScreenshotSaveTask, so recycling is split
     * between hideOverlay and that task.
     */
    private Bitmap screenshotBitmap;

    /**
     * Latest screenshot save task; its savedUri is what a tap opens for a screenshot, and its
     * isSaving state makes showPreview return early.
     */
    private ScreenshotSaveTask routerManager;
    private VideoSaveTask videoSaveTask;
    private ImageView videoIcon;

    private float cornerRadius = 0f;
    /**
     * Static so the path built by newVideoFilePath reaches saveVideo; null until newVideoFilePath
     * has run.
     */
    private static String recordPath;
    /**
     * Set on each showPreview; picks which task's URI a tap opens and the MIME type of the view
     * intent.
     */
    private boolean isVideo;
    private ImageView previewImage;
    private ImageView closeIcon;

    /**
     * Re-enables clicks 300 ms after the preview is shown, and only while the view is still
     * attached, so taps in that first window are ignored.
     */
    private Runnable enableClickTask = new Runnable() {
        @Override
        public void run() {
            if (rootView != null && rootView.getParent() != null) {
                rootView.setClickable(true);
            }
        }
    };

    private Runnable autoHideTask = new Runnable() {
        @Override
        public void run() {
            hideOverlay();
        }
    };
    /**
     * Raw screen coordinates of the touch-down, moved to the point where dragging starts so
     * offsets count from there.
     */
    private float touchDownX = 0;
    private float touchDownY = 0;
    private boolean dragging = false;
    private int touchSlop;
    /**
     * Padding plus margin, added to the window's width and height so the preview sits inset from
     * the screen corner.
     */
    private final int marginLeft;
    private final int marginBottom;
    private ImageView playIcon;

    /**
     * Inflates the layout once and reads the real display size, including system bars; the context
     * must give access to resources and the window service.
     */
    private ScreenshotOverlay(Context context) {
        Resources resources = context.getResources();
        int left = resources.getDimensionPixelOffset(R.dimen.oneplus_contorl_padding1);
        marginLeft = left + resources.getDimensionPixelSize(R.dimen.oneplus_contorl_margin_left2);
        marginBottom = left + resources.getDimensionPixelSize(R.dimen.oneplus_contorl_margin_bottom2);
        cornerRadius = resources.getDimension(R.dimen.oneplus_contorl_radius_r12);
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.tv_screenchot_overlay_layout, null);
        videoIcon = (ImageView) rootView.findViewById(R.id.tv_video_icon);
        previewImage = (ImageView) rootView.findViewById(R.id.tv_preview_image);
        closeIcon = (ImageView) rootView.findViewById(R.id.tv_preview_close);
        playIcon = (ImageView) rootView.findViewById(R.id.tv_video_play_icon);
        // Reads the URI at tap time, so it is null when the matching save failed or has not
        // finished; the preview hides after any tap.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isVideo) {
                    if (videoSaveTask != null) {
                        openSavedFile(videoSaveTask.getSavedUri());
                    }
                } else if (routerManager != null) {
                    TvLog.logDebug(TAG, "" + routerManager.getSavedUri());
                    openSavedFile(routerManager.getSavedUri());
                }
                handler.removeCallbacks(autoHideTask);
                hideOverlay();
            }
        });
        // Returning true while dragging consumes the up event, so the end of a drag never counts
        // as a click; a plain tap returns false and reaches the click listener.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TvLog.logDebug(TAG, "onTouch:" + event.getActionMasked());
                return handleTouch(event);
            }
        });

        // TYPE_APPLICATION_OVERLAY from Android O, TYPE_SYSTEM_ALERT before; both windows are
        // unfocusable and not touch-modal, so touches outside the preview reach the apps beneath.
        int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT >= Build.VERSION_CODES.O) {
            windowParams = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    0, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                    PixelFormat.TRANSLUCENT);
        } else {
            windowParams = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    0, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                    PixelFormat.TRANSLUCENT);
        }
        // With gravity at bottom-end, windowParams.x is measured from the right edge in
        // left-to-right layouts, so a larger x moves the window left.
        windowParams.gravity = Gravity.BOTTOM | Gravity.END;
        windowParams.windowAnimations = R.style.TvScreenshotAnimation;
        // These replace the MATCH_PARENT size given above; for example, a 200 px wide preview with
        // marginLeft 30 makes a 230 px wide window.
        windowParams.width = resources.getDimensionPixelSize(R.dimen.oneplus_contorl_width2) + marginLeft;
        windowParams.height = resources.getDimensionPixelSize(R.dimen.oneplus_contorl_height2) + marginBottom;
        windowParams.setTitle("TVScreenshot");
        if (SDK_INT >= Build.VERSION_CODES.P) {
            windowParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        TvLog.logDebug(TAG, "mDisplayMetrics.widthPixels:" + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
    }

    /**
     * Acts only while attached. The bitmap is recycled after removal unless the save task still
     * uses it, which then recycles it itself, and the ImageView is cleared so it never draws a
     * recycled bitmap.
     */
    private void hideOverlay() {
        if (windowManager != null && rootView != null && rootView.getParent() != null) {
            windowManager.removeView(rootView);
            if (screenshotBitmap != null && !screenshotBitmap.isRecycled()
                    && (routerManager == null || routerManager.getStatus() == AsyncTask.Status.FINISHED)) {
                screenshotBitmap.recycle();
            }
            screenshotBitmap = null;
            previewImage.setImageBitmap(null);
        }
    }

    /**
     * Lazily creates the shared instance; later calls ignore their context.
     */
    public static ScreenshotOverlay getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenshotOverlay.class) {
                instance = new ScreenshotOverlay(context);
            }
        }
        return instance;
    }

    /**
     * Names the file Screenrecord_ plus the current time as yyyyMMdd-HHmmss plus .mp4 under
     * Pictures/Screenrecord, so two calls in one second give the same path; it also stores the
     * path for saveVideo.
     */
    public static String newVideoFilePath() {
        final long dateSeconds = System.currentTimeMillis();
        final String vedioName = String.format("Screenrecord_%s.mp4", new SimpleDateFormat("yyyyMMdd-HHmmss")
                .format(new Date(dateSeconds)));
        final File video = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Screenrecord"),
                vedioName);
        recordPath = video.getAbsolutePath();
        return recordPath;
    }

    /**
     * Sends an immutable PendingIntent for a viewer activity, and if sending throws, starts the
     * activity directly with the same intent.
     */
    private void openSavedFile(Uri savedUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(savedUri, isVideo ? "video/mp4" : "image/png");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        try {
            pendingIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivity(intent);
        }
    }

    /**
     * Returns whether a drag is in progress. Once movement passes touchSlop the start point is
     * reset, so the offset begins at 0 instead of jumping by the slop, and the auto-hide is
     * paused.
     */
    private boolean handleTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getRawX();
                touchDownY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float rawX = ev.getRawX();
                final float rawY = ev.getRawY();
                // Positive when the finger has moved left or up from the start point.
                float dx = touchDownX - rawX;
                float dy = touchDownY - rawY;
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    if (!dragging) {
                        dragging = true;
                        touchDownX = rawX;
                        touchDownY = rawY;
                        handler.removeCallbacks(autoHideTask);
                    }
                }
                if (dragging) {
                    // For example, a finger 80 px left of the drag start gives 80, while 40 px
                    // right gives -40.
                    int offset = (int) (touchDownX - rawX);
                    applyOffset(offset);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Dismisses when the window was pushed more than 125 px left or slid more than
                    // 125 px right; clearing windowAnimations first keeps the removal from also
                    // playing the exit animation.
                    if (windowParams.x > 125 || Math.abs(rootView.getTranslationX()) > 125) {
                        windowParams.windowAnimations = 0;
                        if (rootView.getParent() != null) {
                            windowManager.updateViewLayout(rootView, windowParams);
                        }
                        hideOverlay();
                        break;
                    } else {
                        // With x above 0 the window margin animates back; otherwise the negated
                        // translation drives applyOffset's sliding branch, e.g. a translation of
                        // 60 gives endX -60.
                        int endX = windowParams.x;
                        if (windowParams.x <= 0) {
                            endX = (int) -rootView.getTranslationX();
                        }
                        animateSnapBack(endX);
                        // The auto-hide restarts only after a drag that did not dismiss.
                        handler.postDelayed(autoHideTask, 5000);
                    }
                }
                break;
        }
        return dragging;
    }

    /**
     * Runs offset times a factor falling from 1 to 0 over the default duration, calling
     * applyOffset each frame; for example, 100 passes through 50 down to 0.
     */
    private void animateSnapBack(final int offset) {
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                applyOffset((int) (offset * value));
            }
        });
        animator.start();
    }

    /**
     * Positive offsets move the window left through x, clamped to 0..250; negative offsets slide
     * the view right through translation. Offset 125 gives x 125 and alpha 0.5; offset -50 gives
     * translation 50 and alpha 0.8.
     */
    private void applyOffset(int offset) {
        //限制horizontal margin left值的范围
        int margin_left = offset < 0 ? 0 : (offset > 250 ? 250 : offset);
        //因为 gravity 已经设为 right，所以需要限制 translation x 的整数值的范围
        int translationX = offset > 0 ? 0 : offset;
        //根据手指滑动的距离控制view的透明度
        float alpha = 1.0f - Float.valueOf(margin_left) / 250;
        if (translationX < 0) {//滑出右也
            rootView.setTranslationX(-translationX);
            alpha = 1 + Float.valueOf(translationX) / 250;
        } else if (translationX == 0) {
            rootView.setTranslationX(0);
        }
        windowParams.x = margin_left;
        rootView.setAlpha(alpha);
        // The window layout is updated only while attached; otherwise just the view's alpha and
        // translation change.
        if (rootView.getParent() != null) {
            windowManager.updateViewLayout(rootView, windowParams);
        }
    }

    /**
     * When overlays are not allowed, opens this package's overlay settings screen and returns
     * false; the caller has to check again after the user returns.
     */
    public boolean checkOverlayPermission() {
        //如果未开启悬浮窗口权限.
        if (!Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            try {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                TvLog.logError(TAG, "start OVERLAY PERMISSION AC ERROR: " + e);
            }
            return false;
        }
        return true;
    }

    /**
     * Needs newVideoFilePath to have run so recordPath is set. onFinish runs after the save in
     * every case, the preview only when the task was not cancelled, and showPreview ignores a null
     * thumbnail.
     */
    public void saveVideo(final Runnable onFinish) {
        videoSaveTask = new VideoSaveTask(context, new Runnable() {
            @Override
            public void run() {
                if (!videoSaveTask.isCancelled()) {
                    showPreview(videoSaveTask.getThumbnail(), true);
                }
                onFinish.run();
            }
        });
        videoSaveTask.execute(recordPath);
    }

    /**
     * Copies the recorded file into the media store's video collection, then reads a frame from
     * the original file as the thumbnail; the thumbnail is null when the copy fails.
     */
    class VideoSaveTask extends AsyncTask<String, Void, Bitmap> {

        private Context context;
        private Bitmap thumbnail;
        private Uri savedUri;
        private Runnable callback;

        public VideoSaveTask(Context context, Runnable callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected Bitmap doInBackground(String... file) {
            if (isCancelled()) {
                return null;
            }
            final String videoPath = file[0];
            final File video = new File(videoPath);
            //保存视频
            final long dateSeconds = System.currentTimeMillis();
            // The media store takes DATE_TAKEN in milliseconds but DATE_ADDED and DATE_MODIFIED in
            // seconds, hence the division.
            final long dateMillis = dateSeconds / 1000;
            ContentValues values = new ContentValues();
            ContentResolver resolver = context.getContentResolver();
            values.put(MediaStore.Video.Media.TITLE, video.getName());
            values.put(MediaStore.Video.Media.DISPLAY_NAME, video.getName());
            values.put(MediaStore.Video.Media.DATE_TAKEN, dateSeconds);
            values.put(MediaStore.Video.Media.DATE_ADDED, dateMillis);
            values.put(MediaStore.Video.Media.DATE_MODIFIED, dateMillis);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.SIZE, video.length());
            // May be null if the insert fails. No thumbnail is produced then, so no preview is shown.
            savedUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // The media store takes the video's bytes; it refuses a path (_data) from Android 10 on.
            try (OutputStream out = resolver.openOutputStream(savedUri)) {
                java.nio.file.Files.copy(video.toPath(), out);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed copy removes the half-created entry, so a later tap gets a null URI.
                if (savedUri != null) {
                    resolver.delete(savedUri, null, null);
                    savedUri = null;
                }
                return null;
            }
            //生成缩略图
            return BitmapUtils.getVideoFrame(videoPath);
        }

        public Bitmap getThumbnail() {
            return thumbnail;
        }

        public Uri getSavedUri() {
            return savedUri;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread and stores the thumbnail before the callback, which reads it
            // through getThumbnail.
            thumbnail = bitmap;
            callback.run();
        }
    }

    /**
     * Writes the preview bitmap as a PNG into the media store's image collection, with the file
     * name fixed from the time the task was created.
     */
    class ScreenshotSaveTask extends AsyncTask<Bitmap, Void, Void> {

        private final long timestamp;
        private final String fileName;
        private Context context;
        private boolean saving = false;
        private Uri savedUri;

        public ScreenshotSaveTask(Context context) {
            this.context = context;
            timestamp = System.currentTimeMillis();
            fileName = String.format("Screenshot_%s.png", new SimpleDateFormat("yyyyMMdd-HHmmss")
                    .format(new Date(timestamp)));
        }

        @Override
        protected Void doInBackground(Bitmap... params) {
            if (isCancelled()) {
                return null;
            }
            savedUri = null;
            // Becomes true only once the background work starts and false again in onPostExecute;
            // showPreview reads it to skip new previews while a write is in progress.
            saving = true;
            Bitmap screenshot = params[0];
            try {
                final long dateSeconds = timestamp / 1000;
                ContentValues values = new ContentValues();
                ContentResolver resolver = context.getContentResolver();
                values.put(MediaStore.Images.Media.TITLE, fileName);
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.DATE_TAKEN, timestamp);
                values.put(MediaStore.Images.Media.DATE_ADDED, dateSeconds);
                values.put(MediaStore.Images.Media.DATE_MODIFIED, dateSeconds);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.WIDTH, screenshot.getWidth());
                values.put(MediaStore.Images.Media.HEIGHT, screenshot.getHeight());
                savedUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                try (OutputStream out = resolver.openOutputStream(savedUri)) {
                    // PNG is lossless, so the quality value 100 has no effect.
                    screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                }
                // If hideOverlay ran during the save, it skipped recycling and set
                // screenshotBitmap to null, so this comparison differs and the task recycles the
                // bitmap itself; the bitmap still on screen is left for hideOverlay.
                if (screenshot != screenshotBitmap && !screenshot.isRecycled()) {
                    screenshot.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Deletes a partly written entry so getSavedUri returns null after a failure.
                if (savedUri != null) {
                    context.getContentResolver().delete(savedUri, null, null);
                    savedUri = null;
                }
            }
            return null;
        }

        public Uri getSavedUri() {
            return savedUri;
        }

        public boolean isSaving() {
            return saving;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            saving = false;
        }
    }

    /**
     * Does nothing for a null bitmap and returns early while a screenshot save is in progress.
     * Otherwise it removes any shown preview, resets drag position, alpha and translation so an
     * earlier drag does not carry over, and attaches the new preview.
     */
    public void showPreview(Bitmap originBitmap, boolean isVideo) {
        if (originBitmap != null && (hideAnimator == null || !hideAnimator.isRunning())) {
            TvLog.logDebug(TAG, "takeScreenshot:" + originBitmap + " isAttachedToWindow:" + rootView.isAttachedToWindow()
                    + " " + originBitmap.getWidth() + " " + originBitmap.getHeight() + " isvideo:" + isVideo);
            if (null != routerManager && routerManager.isSaving()) {
                return;
            }
            this.isVideo = isVideo;
            // The shorter height applies only to screenshots with the quinary flag preference on;
            // videos always use the taller size.
            Boolean isNarrow = PreferenceUtils.isQuinaryFlagEnabled(context) && !isVideo;
            playIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);
            windowParams.width = context.getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_width2) + marginLeft;
            if (isNarrow) {
                windowParams.height = context.getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_height0) + marginBottom;
            } else {
                windowParams.height = context.getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_height2) + marginBottom;
            }
            // hideOverlay also recycles the previous bitmap when its save has finished.
            if (rootView.isAttachedToWindow()) {
                handler.removeCallbacks(autoHideTask);
                hideOverlay();
            }
            windowParams.windowAnimations = R.style.TvScreenshotAnimation;
            windowParams.x = 0;
            rootView.setAlpha(1);
            rootView.setTranslationX(0);
            screenshotBitmap = originBitmap;
            // Marks the bitmap opaque and prepares its drawing data before the window is shown.
            screenshotBitmap.setHasAlpha(false);
            screenshotBitmap.prepareToDraw();

            final RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory
                    .create(context.getResources(), screenshotBitmap);
            roundedBitmapDrawable.setCornerRadius(cornerRadius);
            previewImage.setImageDrawable(roundedBitmapDrawable);
            rootView.requestFocus();
            // Clicks stay off until enableClickTask runs 300 ms later.
            rootView.setClickable(false);
            // WindowManager rejects adding a view that is already added, so any remaining
            // attachment is removed first.
            if (rootView.getParent() != null) {
                windowManager.removeView(rootView);
            }
            windowManager.addView(rootView, windowParams);
            previewImage.setVisibility(View.VISIBLE);
            handler.removeCallbacks(enableClickTask);
            handler.postDelayed(enableClickTask, 300);
            handler.removeCallbacks(autoHideTask);
            handler.postDelayed(autoHideTask, 5000);
            // Only screenshots are saved here; a video has already been saved by VideoSaveTask
            // before its preview is shown. The new task replaces routerManager, so a tap opens
            // this screenshot's URI.
            if (!isVideo) {
                routerManager = new ScreenshotSaveTask(context);
                routerManager.execute(screenshotBitmap);
            }
        }
    }

    private AnimatorSet hideAnimator;

}
