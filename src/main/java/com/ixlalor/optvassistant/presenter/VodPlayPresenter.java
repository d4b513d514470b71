/*
 * Sends playback requests to the connected TV and watches what the TV shows next. startPlay and
 * startPlayDisplayItem serialize the item with Gson, send it through the shared ControlApi, and
 * then hand ThreadPools a polling task that reads the TV's top activity name and shows a toast for
 * known login or player screens. playSectionItem and playDisplayItem send nothing: they check the
 * top activity once and press the centre key on a recognised detail page. Each top-activity lookup
 * runs on a fresh thread and waits on a latch for at most 200 ms.
 */
package com.ixlalor.optvassistant.presenter;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixlalor.lib.widget.OPToast;
import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlApi;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.utils.ThreadUtils;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.optvassistant.vod.model.bean.response.Search.DataSectionBean;
import com.ixlalor.optvassistant.vod.model.bean.response.Search.DataSectionBean.DataSectionItemBean;
import com.ixlalor.tv.call.api.bean.DisplayItem;
import com.ixlalor.tv.call.api.transport.ThreadPools;
import com.ixlalor.tv.util.TvLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A presenter to playback the search results.
 *
 * @param <V> the view associated with the presenter.
 */
public class VodPlayPresenter<V> extends BasePresenter<V> {
    /**
     * Package-private so TopActivityTask can call requestAuth on the same client. Every play
     * command and key press goes through it.
     */
    ControlApi tvClient = ControlModel.getInstance();

    /**
     * Start playing VOD.
     *
     * @param bean     the VOD info.
     * @param position the position index template.
     */
    public void startPlay(DataSectionItemBean bean, int position) {
        // The hasData() check comes before the null check, so the tip toast appears even for a
        // null bean, and no command is sent.
        if (hasData()) {
            ToastUtils.showToastResource(R.string.tv_brightest_tip);
            return;
        }
        if (bean == null) return;

        // set template number
        bean.setTemplate(position);

        // The JSON includes the template just set on the caller's bean, and the bean keeps that
        // value afterwards.
        String json = new Gson().toJson(bean);
        TvLog.logDebug("VODPlayPresenter", "startPlayCp playJson=" + json);
        tvClient.sendAppCommand(json);

        // watch the TV's top activity and show a hint
        monitorPlayback(bean);
    }

    /**
     * Same flow as startPlay without the template step. The DisplayItem is serialized as given.
     */
    public void startPlayDisplayItem(DisplayItem displayItem) {
        if (hasData()) {
            ToastUtils.showToastResource(R.string.tv_brightest_tip);
            return;
        }
        if (displayItem == null) return;

        String json = new Gson().toJson(displayItem);
        TvLog.logDebug("VODPlayPresenter", "startPlayCp playJson=" + json);
        tvClient.sendAppCommand(json);

        // watch the TV's top activity and show a hint
        monitorPlayback(displayItem);
    }

    /**
     * Play result item.
     *
     * @param item the result item.
     */
    public void playSectionItem(DataSectionItemBean item) {
        // Sends no play command; it only inspects the TV's current screen in the background.
        checkPlayingScreenAsync(item);
    }

    public void playDisplayItem(DisplayItem item) {
        checkPlayingScreenAsync(item);
    }

    /**
     * The target package comes from jump.target.action. With no jump, target or action, the method
     * returns and nothing is polled.
     */
    private void monitorPlayback(Object data) {
        String appPackage = "";
        if (data instanceof DataSectionItemBean) {
            DataSectionItemBean dataSectionItemBean = (DataSectionItemBean) data;
            if (dataSectionItemBean.getJump() != null && dataSectionItemBean.getJump().getTarget() != null) {
                appPackage = dataSectionItemBean.getJump().getTarget().getAction();
            }
        } else if (data instanceof DisplayItem) {
            DisplayItem displayItem = (DisplayItem) data;
            if (displayItem.getJump() != null && displayItem.getJump().getTarget() != null) {
                appPackage = displayItem.getJump().getTarget().getAction();
            }
        }
        if (TextUtils.isEmpty(appPackage)) return;

        // These are exact string matches. Any other package leaves all four flags false, so the
        // loop runs five rounds and ends without a toast.
        final boolean isEros = appPackage.equals("com.eros.now");
        final boolean isHungama = appPackage.equals("com.hungama.movies.tv");
        final boolean isJio = appPackage.equals("com.jio.media.stb.ondemand");
        final boolean isZee5 = appPackage.equals("com.graymatrix.did");

        Runnable r = new Runnable() {
            @Override
            public void run() {
                // For these two packages the task ends before the first lookup.
                if (isJio || isZee5) return;
                long delay = 200;
                // Worst case for the other packages: 200 ms here plus five rounds of up to 200 ms
                // lookup and 100 ms sleep, about 1.7 s in all.
                SystemClock.sleep(delay);
                for (int i = 0; i < 5; i++) {
                    String activityName = getTopActivityName();
                    if (!TextUtils.isEmpty(activityName)) {
                        // The first matching screen ends the task, so at most one toast is shown
                        // per playback.
                        if ((isEros && (activityName.equals("com.ixlalor.tv.library.account.common.activity.LoginActivity")
                                || activityName.equals("com.eros.now.launchscreen.SplashActivity")))
                                || (isHungama && activityName.equals("com.hungama.Activity.LoginSignUpActivity"))) {
                            showToast(R.string.please_sign_on_tv);
                            return;

                        } else if ((isHungama && activityName.equals("com.hungama.Activity.PlayVideoActivity"))
                                || (isJio && activityName.equals("com.jio.media.stb.jioondemand.ui.player.PlaybackActivity"))
                                || (isZee5 && activityName.equals("com.zee5.player.tv.PlaybackOverlayActivity"))
                                || (isEros && activityName.equals("com.eros.now.videoplayer.utils.ErosNowExoPlayer"))) {
                            showToast(R.string.pls_do_not_turn_off_tv);
                            return;
                        } else if ((isHungama && (activityName.equals("com.hungama.Activity.DetailActivity")
                                || activityName.equals("com.hungama.Activity.TVShowDetailActivity")))
                                || (isJio && activityName.equals("com.jio.media.stb.jioondemand.ui.home.BrowseActivity"))
                                || (isZee5 && (activityName.equals("com.zee5.details.new_ui.movie_details.MovieDetailsActivity")
                                || activityName.equals("com.zee5.details.new_ui.tvshow_details.TvDetailsActivity")))
                                || (isEros && activityName.equals("com.ixlalor.tv.launcher.ui.activity.DetailsActivity"))
                        )
                        {
                            // A detail page ends polling silently, with no toast.
                            return;
                        }
                    }

                    // A null or empty name, or a screen that matches none of the lists, waits 100
                    // ms and tries again.
                    SystemClock.sleep(100);
                }

            }
        };

        // Handed to ThreadPools.executeSingle rather than run inline, since the task sleeps and
        // blocks on lookups.
        ThreadPools.executeSingle(r);
    }

    /**
     * Starts a new thread on each call. The result stays null if the reply misses the 200 ms wait,
     * and a late reply writes into an array that nothing reads.
     */
    private String getTopActivityName() {
        long t1 = System.currentTimeMillis();
        CountDownLatch entityLatch = new CountDownLatch(1);

        String[] activityNames = new String[1];
        Thread t = new Thread(new TopActivityTask(this, activityNames, entityLatch));
        t.start();

        try {
            // The boolean timeout result is ignored. countDown happens-before a successful await
            // returns, so a value written before it is visible here.
            entityLatch.await(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // The interrupt is only printed, leaving the interrupt status cleared, and the method
            // then returns whatever slot 0 holds.
            e.printStackTrace();
        }
        long t2 = System.currentTimeMillis();
        TvLog.logDebug("VODPlayPresenter", "getTVTopActivity activityName=" + activityNames[0] + ", cost=" + (t2 - t1));
        return activityNames[0];
    }

    /**
     * Makes one lookup with no retry, and only the three flags passed in are checked.
     */
    private void checkTopActivity(boolean isHungama, boolean isJio, boolean isZee5) {
        String activityName = getTopActivityName();
        if (!TextUtils.isEmpty(activityName)) {
            boolean isCpLoginPage = false;

            // Example: with the Jio flag set and the TV on BrowseActivity, KEYCODE_DPAD_CENTER is
            // sent; with Jio on any other screen, nothing is sent.
            if (isHungama && (activityName.equals("com.hungama.Activity.DetailActivity")
                    || activityName.equals("com.hungama.Activity.TVShowDetailActivity"))) {
                isCpLoginPage = true;
            } else if (isJio && activityName.equals("com.jio.media.stb.jioondemand.ui.home.BrowseActivity")) {
                isCpLoginPage = true;
            } else if (isZee5 && (activityName.equals("com.zee5.details.new_ui.movie_details.MovieDetailsActivity")
                    || activityName.equals("com.zee5.details.new_ui.tvshow_details.TvDetailsActivity"))) {
                isCpLoginPage = true;
            }

            if (isCpLoginPage) {
                // the TV stays on a detail page: press OK there
                tvClient.sendKey(KeyEvent.KEYCODE_DPAD_CENTER);
            }
        }
    }

    /**
     * The polling task calls this from ThreadPools, so the toast is posted to the UI thread. resId
     * is captured by the Runnable.
     */
    private void showToast(int resId) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OPToast.makeText(OPTVAssistApp.getAppContext(), resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Unlike monitorPlayback, this does not stop on an empty package. A null action becomes "" so
     * the equals checks work, and the lookup still runs with all flags false.
     */
    public void checkPlayingScreenAsync(Object data) {
        String appPackage = "";
        if (data instanceof DataSectionBean.DataSectionItemBean) {
            DataSectionBean.DataSectionItemBean dataSectionItemBean = (DataSectionBean.DataSectionItemBean) data;
            if (dataSectionItemBean.getJump() != null && dataSectionItemBean.getJump().getTarget() != null) {
                appPackage = dataSectionItemBean.getJump().getTarget().getAction();
            }
        } else if (data instanceof DisplayItem) {
            DisplayItem displayItem = (DisplayItem) data;
            if (displayItem.getJump() != null && displayItem.getJump().getTarget() != null) {
                appPackage = displayItem.getJump().getTarget().getAction();
            }
        }
        if (appPackage == null) appPackage = "";

        final boolean isEros = appPackage.equals("com.eros.now");
        final boolean isHungama = appPackage.equals("com.hungama.movies.tv");
        final boolean isJio = appPackage.equals("com.jio.media.stb.ondemand");
        final boolean isZee5 = appPackage.equals("com.graymatrix.did");

        ThreadPools.executeSingle(() -> checkTopActivity(isHungama, isJio, isZee5));
    }

    /**
     * Returns false when no device is current; otherwise returns the device's own connection
     * state.
     */
    public boolean isConnected() {
        OPTVDevice device = tvClient.getCurrentDevice();
        if (device == null) return false;

        return device.isConnected();
    }

}
