/*
 * Shows the details of one album passed in the launching intent: a poster with a site badge drawn
 * on top, the title, score, an info line, credits, synopsis and play controls. onCreate requests
 * content transitions, reads the album and the caller's poster height into scale, and fills every
 * view through bindAlbum. It then creates the play presenter and, on a first launch only, sets up
 * the enter and return transitions. The enter transition is postponed until the card has drawn
 * after the poster load finishes or after a short delay, whichever comes first. Play and the
 * floating button both check the presenter's connection and open the device chooser when nothing
 * is connected.
 */
package com.ixlalor.optvassistant.ui.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Transition;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.lib.widget.button.OPButton;
import com.ixlalor.lib.widget.button.OPFloatingActionButton;
import com.ixlalor.lib.widget.cardview.OPCardView;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.base.BaseBarActivity;
import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.presenter.VodPlayPresenter;
import com.ixlalor.optvassistant.utils.ActivityCleaner;
import com.ixlalor.optvassistant.utils.DensityUtils;
import com.ixlalor.optvassistant.utils.TransitionListenerAdapter;
import com.ixlalor.optvassistant.vod.model.bean.response.Search;
import com.ixlalor.tv.util.TvLog;

public class OPAlbumInfoActivity extends BaseBarActivity {
    private OPCardView cardView;
    private Toolbar toolbar;
    private ImageView posterImage;
    private TextView titleText;
    private TextView infoText;
    private TextView directorText;
    private TextView starsText;
    private TextView scoreText;
    private TextView descriptionText;
    private ScrollView scrollView;
    private OPButton playButton;
    private OPFloatingActionButton floatingButton;
    /**
     * Ratio of the 165dp poster height on this screen to the album_height the caller sent, set
     * once in onCreate; the badge size and its inset are multiplied by it, e.g. 165dp resolving to
     * 495px with album_height 330 gives 1.5.
     */
    private float scale;

    /**
     * Returns the poster unchanged when the site code is empty or not in the table below;
     * otherwise returns a new ARGB_8888 copy of the same size with the matching badge drawn in its
     * top-right corner. The code is lowercased first, so any letter case maps to the same badge.
     */
    private Bitmap applySiteBadge(Bitmap bitmap, String siteCode) {
        if (TextUtils.isEmpty(siteCode)) {
            return bitmap;
        }
        // Zero marks no match; Android resource ids are never zero, so the check after the switch
        // can tell a hit from a miss.
        int badgedImageRes = 0;
        switch (siteCode.toLowerCase()) {
            case "hungama":
                badgedImageRes = R.drawable.ic_hungama_poster;
                break;
            case "docubay":
                badgedImageRes = R.drawable.ic_docubay_poster;
                break;
            case "jio":
                badgedImageRes = R.drawable.ic_jiocinema_poster;
                break;
            case "eros":
                badgedImageRes = R.drawable.ic_eros_poster;
                break;
            case "epicon":
                badgedImageRes = R.drawable.ic_epicon_poster;
                break;
            case "flickstree":
                badgedImageRes = R.drawable.ic_flickstree_poster;
                break;
            case "altbalaji":
                badgedImageRes = R.drawable.ic_altbalaji_poster;
                break;
            case "zee5":
                badgedImageRes = R.drawable.ic_zee5_poster;
                break;
            case "voot":
                badgedImageRes = R.drawable.ic_voot_poster;
                break;
            case "yupptv":
                badgedImageRes = R.drawable.ic_yupptv_poster;
                break;
            case "sunnxt":
                badgedImageRes = R.drawable.ic_sunnxt_poster;
                break;
            case "sonyliv":
                badgedImageRes = R.drawable.ic_sonyliv_poster;
                break;
            case "primevideo":
                badgedImageRes = R.drawable.ic_primevideo_poster;
                break;
            case "mxplayer":
                badgedImageRes = R.drawable.ic_mxplayer_poster;
                break;
            case "shemaroome":
                badgedImageRes = R.drawable.ic_shemaroome_poster;
                break;
        }
        if (badgedImageRes == 0) {
            return bitmap;
        }
        Paint paint = new Paint();
        // The source is drawn onto a freshly created mutable bitmap instead of being painted over,
        // since a bitmap handed in by the loader need not be mutable.
        Bitmap badgedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(badgedBitmap);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // Inset from the top and right edges, scaled by the same factor as the badge.
        float spaceBorder = getResources().getDimension(R.dimen.oneplus_contorl_padding_space2) * scale;
        Bitmap siteImage = loadScaledBadge(badgedImageRes);
        // x places the badge's right edge spaceBorder pixels in from the poster's right edge and y
        // places its top spaceBorder pixels down, e.g. a 330px wide poster, a 60px badge and a
        // 12px inset give x = 258, y = 12.
        canvas.drawBitmap(siteImage, bitmap.getWidth() - siteImage.getWidth() - spaceBorder, spaceBorder, null);
        // The badge pixels are already copied into badgedBitmap, so its memory can be released at
        // once.
        siteImage.recycle();
        return badgedBitmap;
    }

    /**
     * Looks up every detail view and fills it from album, hiding the score, credits and synopsis
     * sections when their data is missing. It relies on toolbar being set already, which onCreate
     * does first, and its click handlers read remoteController only when clicked, after onCreate
     * has assigned it.
     */
    private void bindAlbum(Search.DataSectionBean.DataSectionItemBean album) {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        cardView = (OPCardView) findViewById(R.id.cardView);
        posterImage = (ImageView) findViewById(R.id.poster);
        titleText = (TextView) findViewById(R.id.title);
        scoreText = (TextView) findViewById(R.id.score);
        infoText = (TextView) findViewById(R.id.info);
        playButton = (OPButton) findViewById(R.id.play_button);
        directorText = (TextView) findViewById(R.id.directors);
        starsText = (TextView) findViewById(R.id.stars);
        descriptionText = (TextView) findViewById(R.id.descriptions);
        floatingButton = (OPFloatingActionButton) findViewById(R.id.floatingActionButton);
        // With a connected device the button opens the remote screen; otherwise it opens the
        // device chooser so the user can connect first.
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (remoteController.isConnected()) {
                    intent = new Intent(OPAlbumInfoActivity.this, OPRemoteActivity.class);
                } else {
                    intent = new Intent(OPAlbumInfoActivity.this, OPChangeDeviceActivity.class);
                }
                startActivity(intent);
            }
        });
        // Raises the toolbar shadow whenever the content is scrolled away from the top and can
        // still scroll upward, and flattens it to 0 at the top.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollView.canScrollVertically(-1)) {
                    toolbar.setElevation(getResources().getDimension(R.dimen.oneplus_contorl_shadow_z5));
                } else {
                    toolbar.setElevation(0);
                }
            }
        });
        // Loads the poster as a Bitmap rather than straight into the ImageView so the badge can be
        // composited before display; the target fixes the requested size at 110dp by 165dp, center
        // cropped.
        Glide.with(this)
                .asBitmap()
                .load(album.getPoster())
                .apply(com.bumptech.glide.request.RequestOptions.centerCropTransform())
                .listener(new RequestListener<Bitmap>() {
                    // Both outcomes start the postponed enter transition on the card's next draw,
                    // so a failed poster load does not leave the screen waiting; returning false
                    // lets Glide carry on with its normal handling.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        startEnterTransitionWhenDrawn(cardView);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        startEnterTransitionWhenDrawn(cardView);
                        return false;
                    }
                })
                .into(new SimpleTarget<Bitmap>(
                        getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_base_width_110dp),
                        getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_base_height_165dp)) {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        // Runs only on success; the badged copy, or the original when no badge
                        // applies, is what the user sees.
                        Bitmap bitmap = applySiteBadge(resource, album.getSiteCode());
                        posterImage.setImageBitmap(bitmap);
                    }
                });

        titleText.setText(album.getTitle());
        // A score of zero or less counts as absent; otherwise one decimal is shown in the default
        // locale, e.g. 7.46 becomes "7.5".
        if (album.getScore() > 0) {
            String score = String.format("%.1f", album.getScore());
            scoreText.setText(score);
            scoreText.setVisibility(View.VISIBLE);
        } else {
            scoreText.setVisibility(View.GONE);
        }

        // Builds a line such as "Site / Year / Category / Languages / Duration", skipping each
        // empty part and following each text part with " / "; a trailing separator is stripped
        // afterwards.
        StringBuilder infoBuilder = new StringBuilder();
        String siteName = album.getSiteCode();
        if (!TextUtils.isEmpty(siteName)) {
            // A few site codes get display spellings; any other code is shown exactly as received.
            if (siteName.equalsIgnoreCase("jio")) {
                siteName = "JioCinema";
            } else if (siteName.equalsIgnoreCase("eros")) {
                siteName = "EROS";
            } else if (siteName.equalsIgnoreCase("zee5")) {
                siteName = "ZEE5";
            }
            infoBuilder.append(siteName);
            infoBuilder.append(" / ");
        }
        if (!TextUtils.isEmpty(album.getReleaseDate())) {
            // Only the first four characters of the release date are kept, as the year.
            infoBuilder.append(album.getReleaseDate().substring(0, 4));
            infoBuilder.append(" / ");
        }
        if (!TextUtils.isEmpty(album.getCategory())) {
            infoBuilder.append(album.getCategory());
            infoBuilder.append(" / ");
        }
        if (!TextUtils.isEmpty(album.getLanguages())) {
            infoBuilder.append(album.getLanguages());
            infoBuilder.append(" / ");
        }
        // Durations below 60 are omitted; the string resource receives duration / 60 and, having
        // no separator after it, is always the last part.
        if (album.getDuration() >= 60) {
            infoBuilder.append(getString(R.string.oneplus_membership_duration, album.getDuration() / 60));
        }
        if (infoBuilder.length() > 0) {
            String info = infoBuilder.toString();
            // Only a line without a duration ends with the separator, e.g. "ABC / Drama / " loses
            // its last three characters to become "ABC / Drama"; an empty builder leaves infoText
            // as laid out.
            if (info.endsWith(" / ")) {
                info = info.substring(0, info.length() - 3);
            }
            infoText.setText(info);
        }

        // The credits block is hidden only when both directors and stars are empty; with just one
        // present, the other text view keeps its layout text.
        if (TextUtils.isEmpty(album.getDirectors())
                && TextUtils.isEmpty(album.getStars())) {
            findViewById(R.id.credit).setVisibility(View.GONE);
        } else {
            findViewById(R.id.credit).setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(album.getDirectors())) {
            directorText.setText(getString(R.string.oneplus_membership_director_info, album.getDirectors()));
        }
        if (!TextUtils.isEmpty(album.getStars())) {
            starsText.setText(getString(R.string.oneplus_membership_actor_info, album.getStars()));
        }

        if (!TextUtils.isEmpty(album.getDescription())) {
            descriptionText.setText(album.getDescription());
            findViewById(R.id.synopsis).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.synopsis).setVisibility(View.GONE);
        }

        // The lambda captures album, so play always acts on the item this screen was opened with.
        playButton.setOnClickListener(view -> onPlayClicked(album, view));
    }

    /**
     * Connected: asks the presenter to start playback of album with the fixed argument 4. Not
     * connected: opens the device chooser instead.
     */
    private void onPlayClicked(Search.DataSectionBean.DataSectionItemBean album, View view) {
        if (remoteController.isConnected()) {
            remoteController.startPlay(album, 4);
        } else {
            startActivity(new Intent(OPAlbumInfoActivity.this, OPChangeDeviceActivity.class));
        }
    }

    /**
     * Assigned in onCreate right after bindAlbum and cleared in onDestroy; the click handlers
     * above read it at click time.
     */
    private VodPlayPresenter remoteController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content transitions must be requested before super.onCreate and setContentView, because
        // the window rejects feature requests once content has been added.
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.oneplus_album_activity_information);

        toolbar = findViewById(R.id.action_bar);
        setToolbar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAfterTransition, unlike finish, lets the return transition set up below
                // play before the activity closes.
                finishAfterTransition();
            }
        });

        Intent intent = getIntent();
        // The album arrives as a Serializable extra under "album"; album_height is the caller's
        // poster height and defaults to 0 when absent.
        Search.DataSectionBean.DataSectionItemBean album = (Search.DataSectionBean.DataSectionItemBean) intent.getSerializableExtra("album");
        float posterHeight = intent.getFloatExtra("album_height", 0);
        scale = (getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_base_height_165dp) / posterHeight);

        // Clears the toolbar title so the album title in the card is the only one shown.
        setTitleText("");
        bindAlbum(album);
        remoteController = new VodPlayPresenter<>();
        remoteController.attachView(this);

        // When the activity is recreated from saved state the transitions are not set up again, so
        // the card content keeps its normal alpha and nothing is postponed.
        if (savedInstanceState == null) {
            setupEnterTransition();
            setupReturnTransition();
        }
    }

    /**
     * Decodes a badge drawable and scales it uniformly so its height becomes the corner-tag
     * dimension times scale, e.g. a 20px tag height, scale 1.5 and a 60px decoded image give a
     * factor of 0.5 and a 30px tall badge. The caller owns and recycles the result.
     */
    private Bitmap loadScaledBadge(int badgeRes) {
        Bitmap siteImage = BitmapFactory.decodeResource(getResources(), badgeRes);
        float siteImageScale = (getResources().getDimension(R.dimen.oneplus_membership_poster_corner_tag_height) * scale) / siteImage.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(siteImageScale, siteImageScale);
        Bitmap scaledImage = Bitmap.createBitmap(siteImage, 0, 0, siteImage.getWidth(), siteImage.getHeight(), matrix, true);
        // createBitmap can return the source itself when no scaling is needed; recycling it then
        // would destroy the returned image, so the original is freed only when a new bitmap was
        // made.
        if (scaledImage != siteImage) {
            siteImage.recycle();
        }
        return scaledImage;
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached from this view and the reference dropped before the cleaner
        // runs.
        super.onDestroy();
        BasePresenter presenter = remoteController;
        if (presenter != null) {
            presenter.detachView();
            remoteController = null;
        }
        ActivityCleaner.clean(this);
    }

    /**
     * Defers startPostponedEnterTransition until the view's next pre-draw, once layout is in
     * place; returning true lets that frame draw. The listener removes itself first, so each
     * registration fires once, though both the Glide callbacks and the delayed fallback register
     * one.
     */
    private void startEnterTransitionWhenDrawn(View view) {
        view.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        startPostponedEnterTransition();
                        return true;
                    }
                });
    }

    /**
     * Hides the card content and postpones the window's enter transition; when the transition ends
     * the content fades in while the card's elevation rises from 0 to 10dp in step with the fade,
     * e.g. halfway through it is 5dp in pixels.
     */
    private void setupEnterTransition() {
        findViewById(R.id.card_content).setAlpha(0);

        Transition enterTrans = getWindow().getEnterTransition();
        enterTrans.addListener(new TransitionListenerAdapter() {

            @Override
            public void onTransitionEnd(Transition transition) {
                super.onTransitionEnd(transition);
                int maxElevation = DensityUtils.dpToPx(OPAlbumInfoActivity.this, 10);
                findViewById(R.id.card_content).animate().alpha(1).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        cardView.setCardElevation(maxElevation * animation.getAnimatedFraction());
                    }
                });
            }
        });

        // Postponing holds the transition until startPostponedEnterTransition is called; the call
        // 200ms later gives a fallback start whatever state the poster load is in.
        postponeEnterTransition();
        cardView.postDelayed(new Runnable() {
            @Override
            public void run() {
                startEnterTransitionWhenDrawn(cardView);
            }
        }, 200);
    }


    /**
     * Replaces the window's return transition with a fade-out that leaves the navigation bar
     * background out; when it starts, the title is forced to a single line with start gravity so
     * it does not reflow while fading.
     */
    private void setupReturnTransition() {
        Transition fadeReturnTransition = new Fade(Fade.OUT);
        fadeReturnTransition.excludeTarget(android.R.id.navigationBarBackground, true);
        fadeReturnTransition.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionStart(Transition transition) {
                TvLog.logDebug("OPAlbumInfoActivity", "fadeReturnTransition onTransitionStart");
                titleText.setSingleLine();
                titleText.setGravity(Gravity.START);
            }
        });
        getWindow().setReturnTransition(fadeReturnTransition);
    }
}
