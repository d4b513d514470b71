/*
 * Reports usage analytics: most trace methods put an "index", "item_name" or "switch_state"
 * parameter into a Bundle and pass it with an event name to AnalyticsHelper.reportEvent, usually
 * with the application context from OPTVAssistApp. A single instance is built in the static
 * initializer and returned by getInstance. Several instance methods take an AspectJ JoinPoint and
 * read its target, this or args to decide whether and what to report. Instance fields hold
 * timestamps shared across calls, so traceStart, traceSwipeTime and traceMineFragmentExposure each
 * need their opening event before their closing one. traceSwitchStates reports each setting once,
 * guarded by AnalyticsHelper's reported marks, while the preference methods report on every
 * change.
 */
package com.ixlalor.optvassistant.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.ixlalor.lib.preference.Preference;
import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.adapter.AlbumAdapter;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.ui.activity.OPVODSearchActivity;
import com.ixlalor.optvassistant.ui.fragment.OPRemoteFragment;
import com.ixlalor.optvassistant.utils.NetworkUtil;
import com.ixlalor.optvassistant.utils.PreferenceUtils;
import com.ixlalor.optvassistant.vod.model.bean.response.Search;
import com.ixlalor.optvassistant.widget.OPWhateverItemView;
import com.ixlalor.tv.call.api.bean.AppInfo;
import com.ixlalor.tv.util.TvLog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

public class ConnectAnalytics {
    private static final String TAG = "ConnectAspect";

    /**
     * Time in milliseconds of the latest background event seen by traceStart. It starts at 0, so
     * the first foreground event after the instance is built is always more than 60 s later and
     * reports.
     */
    private long lastStartTime;

    /**
     * Time of the latest ACTION_DOWN seen by traceSwipeTime. An ACTION_UP with no earlier down
     * measures from 0 or from an old press, which gives a long duration and lands in bucket 3.
     */
    private long touchDownTime;

    /**
     * Set when the profile screen becomes visible; traceMineFragmentExposure subtracts it from
     * exposureEndTime.
     */
    private long exposureStartTime;

    private long exposureEndTime;

    /**
     * True between a visible call and the next hidden call; it keeps a hidden call without a prior
     * visible one from reporting.
     */
    private boolean exposing;

    /**
     * Set by init; calling init again replaces it with a new object whose timestamps are all 0.
     */
    public static ConnectAnalytics instance;

    /**
     * Holds whatever init threw during class loading, so getInstance can attach it as the cause;
     * stays null when init succeeded.
     */
    private static Throwable initError;

    static {
        // Catching Throwable keeps class loading from failing; on error instance stays null and
        // getInstance throws.
        try {
            init();
        } catch (Throwable e) {
            initError = e;
        }
    }

    public static void init() {
        instance = new ConnectAnalytics();
    }

    /**
     * Returns the shared instance, or throws NoAspectBoundException with the saved init error as
     * cause when the static initializer failed.
     */
    public static ConnectAnalytics getInstance() {
        if (instance == null) {
            throw new NoAspectBoundException("com.ixlalor.optvassistant.analytics.ConnectAspect",
                    initError);
        }
        return instance;
    }


    /**
     * Sends connect_screenshot with index "0" when a bitmap arrived and "1" when it is null, so
     * success and failure share one event name.
     */
    public void traceScreenshot(JoinPoint joinPoint, Bitmap bitmap) {
        // Matches by substring of the class name: the screenshot callbacks of ControlModel
        // ("...ControlModel$2") pass, while classes whose names lack that string are skipped with
        // no event.
        if (!joinPoint.getTarget().getClass().getName().contains(ControlModel.class.getName())) return;

        TvLog.logDebug(TAG, "traceScreenshot: " + joinPoint);

        Context appContext = OPTVAssistApp.getAppContext();
        Bundle params = new Bundle();
        params.putString("index", bitmap != null ? "0" : "1");
        AnalyticsHelper.reportEvent(appContext, "connect_screenshot", params);
    }

    /**
     * Same class-name filter and event as traceScreenshot, but always with index "1".
     */
    public void traceScreenshotFailure(JoinPoint joinPoint) {
        if (!joinPoint.getTarget().getClass().getName().contains(ControlModel.class.getName())) return;

        TvLog.logDebug(TAG, "traceScreenshotFailure: " + joinPoint);

        Context appContext = OPTVAssistApp.getAppContext();
        Bundle params = new Bundle();
        params.putString("index", "1");
        AnalyticsHelper.reportEvent(appContext, "connect_screenshot", params);
    }

    /**
     * The screenshot event for callers without a join point, such as the device screen.
     */
    public void traceScreenshot(Bitmap bitmap) {
        TvLog.logDebug(TAG, "traceScreenshot: " + bitmap);
        // Unlike the JoinPoint overload, no class-name check runs here, so every call reports.
        Bundle params = new Bundle();
        params.putString("index", bitmap != null ? "0" : "1");
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "connect_screenshot", params);
    }

    /**
     * Reports the failure index "1" with no class-name check.
     */
    public void traceScreenshotFailure() {
        TvLog.logDebug(TAG, "traceScreenshotFailure");
        Bundle params = new Bundle();
        params.putString("index", "1");
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "connect_screenshot", params);
    }


    public void traceSearch(JoinPoint joinPoint, String query) {
        // The object from joinPoint.getThis() must be an OPVODSearchActivity, or the cast throws. The
        // activity also serves as the Context for the report.
        OPVODSearchActivity vodSearchActivity = (OPVODSearchActivity) joinPoint.getThis();
        // Queries set while the activity suppresses queries are dropped with no event.
        if (!vodSearchActivity.isSuppressingQuery()) {
            TvLog.logDebug(TAG, "traceSearch: query=" + query);

            Bundle params = new Bundle();
            params.putString("search_term", query);
            AnalyticsHelper.reportEvent(vodSearchActivity, "search", params);
        }
    }

    /**
     * Only submitted queries report; with submit true a null query throws NullPointerException at
     * toString.
     */
    public void traceSearchTrending(CharSequence query, boolean submit) {
        if (submit) {
            TvLog.logDebug(TAG, "traceSearchTrending: query=" + query + ", submit=" + submit);

            Context appContext = OPTVAssistApp.getAppContext();
            Bundle params = new Bundle();
            params.putString("item_name", query.toString());
            AnalyticsHelper.reportEvent(appContext, "connect_search_trending", params);
        }
    }


    /**
     * itemBean must be non-null; only its title is sent, as item_name.
     */
    public void traceSearchResult(Search.DataSectionBean.DataSectionItemBean itemBean) {
        TvLog.logDebug(TAG, "traceSearchResult: itemBean="
                + itemBean);
        Context appContext = OPTVAssistApp.getAppContext();
        Bundle param = new Bundle();
        param.putString("item_name", itemBean.getTitle());
        AnalyticsHelper.reportEvent(appContext, "connect_search_result", param);

    }

    /**
     * Sends the same event name and key as traceSearchResult, so reports from the two paths look
     * alike.
     */
    public void traceSearchResultWithPosition(AlbumAdapter adapter, Search.DataSectionBean.DataSectionItemBean itemBean,
                                              int sectionIndex, int itemIndex) {
        TvLog.logDebug(TAG, "traceSearchResult: itemBean="
                + itemBean);
        Context appContext = OPTVAssistApp.getAppContext();
        Bundle param = new Bundle();
        param.putString("item_name", itemBean.getTitle());
        AnalyticsHelper.reportEvent(appContext, "connect_search_result", param);

    }


    /**
     * A background event only records the time. A foreground event reports connect_start when more
     * than 60 000 ms have passed since that time: background at 100 000 and foreground at 130 000
     * gives 30 000 and no event, while foreground at 170 001 gives 70 001 and an event. Exactly 60
     * 000 does not report. The foreground branch leaves lastStartTime as it is, so repeated
     * foreground events with no background between them can each report.
     */
    public void traceStart(ForegroundTracker.AppVisibilityEvent event) {
        Context appContext = OPTVAssistApp.getAppContext();
        if (event.background) {
            lastStartTime = System.currentTimeMillis();
        }else {
            if (System.currentTimeMillis() - lastStartTime > 60 * 1000) {
                TvLog.logDebug(TAG, "traceStart: event=" + event);
                AnalyticsHelper.reportEvent(appContext, "connect_start", null);
            }
        }

    }

    /**
     * Only ACTION_DOWN and ACTION_UP matter; move and cancel events change nothing.
     */
    public void traceSwipeTime(MotionEvent e) {
        Context appContext = OPTVAssistApp.getAppContext();
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDownTime = System.currentTimeMillis();
        }else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            long touchTime = System.currentTimeMillis() - touchDownTime;
            TvLog.logDebug(TAG, "traceSwipeTime: " + touchTime);

            // Buckets by press length with inclusive lower bounds: 999 ms gives 0, 1000 to 2999
            // gives 1, 3500 gives 2, and 5000 or more gives 3.
            int index;
            if (touchTime >= 5000) {
                index = 3;
            } else if (touchTime >= 3000) {
                index = 2;
            }  else if (touchTime >= 1000) {
                index = 1;
            }  else {
                index = 0;
            }

            Bundle params  = new Bundle();
            params.putString("index", String.valueOf(index));
            AnalyticsHelper.reportEvent(appContext, "connect_swipetime", params);
        }

    }

    /**
     * The static reporters here put "index" as an int, while the instance reporters put it as a
     * String, so the same key carries different types depending on the event.
     */
    public static void traceGifGeneratedSuccess() {
        TvLog.logIfDebug(TAG, "traceGifGeneratedSuccess");
        Bundle params = new Bundle();
        params.putInt("index", 0);
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "gif_result", params);
    }

    public static void traceHelpClick() {
        TvLog.logIfDebug(TAG, "traceHelpClick");
        Bundle params = new Bundle();
        params.putInt("index", 1);
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "help_click", params);
    }

    public static void traceIpConnectStatus() {
        TvLog.logIfDebug(TAG, "traceIpConnectStatus");
        Bundle params = new Bundle();
        params.putInt("index", 1);
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "ip_connect_status", params);
    }

    public static void traceKidsmodeSwitchClick() {
        TvLog.logIfDebug(TAG, "traceKidsmodeSwitchClick");
        Bundle params = new Bundle();
        params.putInt("index", 1);
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "kidsmode_switch_click", params);
    }

    /**
     * The caller's index is sent unchanged.
     */
    public static void traceGamepadPanelControl(int index) {
        TvLog.logIfDebug(TAG, "traceGamepadClick");
        Bundle params = new Bundle();
        params.putInt("index", index);
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "gamepad_panel_control", params);

    }


    /**
     * Chooses the event from the clicked view's id. The mirror cast item goes to traceMirrorCast,
     * which sends no bundle; every other matched item sends index 1 under its own event name. Ids
     * that match no case report nothing.
     */
    public void traceClickToolBoxItem(View view) {
        TvLog.logIfDebug(TAG, "traceClickToolBoxItem");
        Bundle params = new Bundle();
        switch (view.getId()) {
            case R.id.mirror_cast:
                traceMirrorCast();
                break;
            case R.id.kids_mode:
                params.putInt("index", 1);
                AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "connect_kidsmode", params);
                break;
            case R.id.mulicast_screen:
                params.putInt("index", 1);
                AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "connect_multicast", params);
                break;
            case R.id.clean_background:
                params.putInt("index", 1);
                AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "connect_clearbackgroundapps", params);
                break;
            case R.id.set_time:
                params.putInt("index", 1);
                AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "connect_timer", params);
                break;
            case R.id.usage_stats:
                params.putInt("index", 1);
                AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "connect_usermetrics", params);
                break;
            case R.id.file_transmitter:
                params.putInt("index", 1);
                AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "connect_filetransfer", params);
                break;
        }
    }


    /**
     * type 0 selects the screen-click event; any other value, negative ones too, selects the
     * data-click event.
     */
    public static void traceUsageStats(int type) {
        TvLog.logIfDebug(TAG, "traceUsageStats:" + type);
        String action = type == 0 ? "usermetrics_screen_click" : "usermetrics_data_click";
        Bundle params = new Bundle();
        params.putInt("index", 1);
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), action, params);
    }

    /**
     * Here a pass maps to 1 and a failure to 0, the reverse of the result reporters further down.
     */
    public static void traceMulticastResult(boolean pass) {
        TvLog.logIfDebug(TAG, "traceMulticastResult: ");
        Bundle params = new Bundle();
        params.putInt("index", pass ? 1 : 0);
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "multicast_result", params);
    }

    /**
     * The duration is sent as given; this method applies no unit or range.
     */
    public static void traceMulticastDuration(int duration) {
        TvLog.logIfDebug(TAG, "traceMulticastDuration: " + duration);
        Bundle params = new Bundle();
        params.putInt("index", duration);
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "multicast_duration", params);
    }

    public static void traceMuteClick() {
        TvLog.logIfDebug(TAG, "traceMuteClick");
        Bundle params = new Bundle();
        params.putInt("index", 1);
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "mute_click", params);
    }

    /**
     * Static so that callers without the instance can report; traceLaunchMode sends the same event
     * name.
     */
    public static void traceMirrorCast() {
        TvLog.logDebug(TAG, "traceMirrorCast: ");
        //no parameter
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "connect_mirrorcast", null);
    }

    public void traceConnect() {
        TvLog.logDebug(TAG, "traceConnect: ");
        //no parameter
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "connect_connect", null);
    }

    /**
     * connect_control is one event shared by many buttons, told apart by index: 0 to 3 and 9 from
     * traceControl, 4 mute, 5 power, 6 home long press, 7 menu long press, 8 power long press, and
     * 13 to 16 from the static reporters below.
     */
    public void tracePower() {
        TvLog.logDebug(TAG, "tracePower: ");
        Context appContext = OPTVAssistApp.getAppContext();
        Bundle params = new Bundle();
        params.putString("index", String.valueOf(5));
        AnalyticsHelper.reportEvent(appContext, "connect_control", params);

    }

    public void traceMute() {
        TvLog.logDebug(TAG, "traceMute: ");
        Context appContext = OPTVAssistApp.getAppContext();
        Bundle params = new Bundle();
        params.putString("index", String.valueOf(4));
        AnalyticsHelper.reportEvent(appContext, "connect_control", params);
    }

    public void traceHomeLongPress() {
        TvLog.logDebug(TAG, "traceHomeLongPress: ");
        Context appContext = OPTVAssistApp.getAppContext();
        Bundle params = new Bundle();
        params.putString("index", String.valueOf(6));
        AnalyticsHelper.reportEvent(appContext, "connect_control", params);

    }

    public void traceMenuLongPress() {
        TvLog.logDebug(TAG, "traceMenuLongPress: ");
        Context appContext = OPTVAssistApp.getAppContext();
        Bundle params = new Bundle();
        params.putString("index", String.valueOf(7));
        AnalyticsHelper.reportEvent(appContext, "connect_control", params);
    }

    /**
     * The first join point argument must be a View, or the cast throws; with no arguments the
     * array access throws.
     */
    public void traceControl(JoinPoint joinPoint) {
        TvLog.logDebug(TAG, "traceControl");
        Context appContext = OPTVAssistApp.getAppContext();
        Object[] args = joinPoint.getArgs();
        View view = (View) args[0];
        // raw view ids of the remote's control buttons
        int index = -1;
        if (view.getId() == 2131296373) {
            index = 0;
        } else if (view.getId() == 2131296603) {
            index = 1;
        } else if (view.getId() == 2131296745) {
            index = 2;
        } else if (view.getId() == 2131297173) {
            index = 3;
        } else if (view.getId() == 2131296967) {
            index = 9;
        }

        // Views whose id matches none of the checks leave index at -1 and report nothing.
        if (index != -1) {
            Bundle params = new Bundle();
            params.putString("index", String.valueOf(index));
            AnalyticsHelper.reportEvent(appContext, "connect_control", params);
        }
    }

    /**
     * itemBean must be non-null; its title is sent as item_name.
     */
    public void traceExplore(OPWhateverItemView view, Search.DataSectionBean.DataSectionItemBean itemBean) {
        Context appContext = OPTVAssistApp.getAppContext();
        TvLog.logDebug(TAG, "traceExplore: " + "view=" + view + ", itemBean=" + itemBean);
        Bundle params = new Bundle();
        params.putString("item_name", itemBean.getTitle());
        AnalyticsHelper.reportEvent(appContext, "connect_explore", params);
    }

    /**
     * The four static methods below differ only in the index they send.
     */
    public static void traceConnectControl13() {
        Bundle param = new Bundle();
        param.putString("index", String.valueOf(13));
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "connect_control", param);
    }

    public static void traceConnectControl14() {
        Bundle param = new Bundle();
        param.putString("index", String.valueOf(14));
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "connect_control", param);
    }

    public static void traceConnectControl15() {
        Bundle param = new Bundle();
        param.putString("index", String.valueOf(15));
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "connect_control", param);
    }

    public static void traceConnectControl16() {
        Bundle param = new Bundle();
        param.putString("index", String.valueOf(16));
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "connect_control", param);
    }

    public static void traceConnectFeedback() {
        TvLog.logIfDebug(TAG, "traceConnectFeedback");
        Bundle params = new Bundle();
        params.putInt("index", 1);
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "connect_feedback", params);
    }

    public static void traceVolumeBarDrag() {
        TvLog.logIfDebug(TAG, "traceVolumeBarDrag");
        Bundle params = new Bundle();
        params.putInt("index", 1);
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "volume_bar_drag", params);
    }

    public static void traceVolumeClick() {
        TvLog.logIfDebug(TAG, "traceVolumeClick");
        Bundle params = new Bundle();
        params.putInt("index", 1);
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "volume_click", params);
    }

    public static void traceAppRecommendClick() {
        TvLog.logIfDebug(TAG, "traceAppRecommendClick");
        Bundle params = new Bundle();
        params.putInt("index", 0);
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "app_recommend_click", params);
    }

    public static void traceAppInstallClick() {
        TvLog.logIfDebug(TAG, "traceAppRecommendClick");
        Bundle params = new Bundle();
        params.putInt("index", 0);
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "app_install_click", params);
    }

    /**
     * Maps the launch_mode extra, the same extra traceLaunchMode reads, to an index: "open_mode"
     * 0, "control_mode" 1, "screen_shot" 2, "mirror_mode" 3.
     */
    public void traceShelfCards(Intent intent) {
        Context appContext = OPTVAssistApp.getAppContext();
        String mode = intent.getStringExtra("launch_mode");
        TvLog.logDebug(TAG, "traceShelfCards: " + "mode=" + mode);
        // Returning on null keeps the equals calls below from throwing.
        if (mode == null) return;
        int index = -1;

        if (mode.equals("open_mode")) {
            index = 0;
        } else if (mode.equals("control_mode")) {
            index = 1;
        } else if (mode.equals("screen_shot")) {
            index = 2;
        } else if (mode.equals("mirror_mode")) {
            index = 3;
        }
        // Modes other than the four above leave index at -1 and send nothing.
        if (index != -1) {
            Bundle params = new Bundle();
            params.putString("index", String.valueOf(index));
            AnalyticsHelper.reportEvent(appContext, "connect_shelfcards", params);
        }
    }

    /**
     * A true result sends 0 and a false one sends 1; the two result reporters below use the same
     * mapping.
     */
    public static void traceFeedbackResult(boolean result) {
        TvLog.logIfDebug(TAG, "traceFeedbackResult");
        Bundle params = new Bundle();
        params.putInt("index", !result ? 1 : 0);
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "feedback_result", params);
    }

    /**
     * The value is sent as a String, unlike the int indexes of the nearby static reporters.
     */
    public static void traceExploreSlide(int leftOrRight) {

        Bundle params = new Bundle();
        params.putString("index", String.valueOf(leftOrRight));
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "connect_explore_slide", params);
    }

    public static void traceFiletransferResult(boolean result) {
        TvLog.logIfDebug(TAG, "traceFiletransferResult:" + result);
        Bundle params = new Bundle();
        params.putInt("index", !result ? 1 : 0);
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "filetransfer_result", params);
    }

    /**
     * The type is sent as given.
     */
    public static void traceFiletransferType(int type) {
        TvLog.logIfDebug(TAG, "traceFiletransferType:" + type);
        Bundle params = new Bundle();
        params.putInt("index", type);
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "filetransfer_type", params);
    }

    public static void traceKidsmodeSwitchResult(boolean result) {
        TvLog.logIfDebug(TAG, "traceKidsmodeSwitchClick");
        Bundle params = new Bundle();
        params.putInt("index", !result ? 1 : 0);
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "kidsmode_switch_result", params);
    }

    public static void traceGamepadClick() {
        TvLog.logIfDebug(TAG, "traceGamepadClick");
        Bundle params = new Bundle();
        params.putInt("index", 0);
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "gamepad_click", params);
    }

    /**
     * Only KEYCODE_POWER reports, with index 8; other key codes are ignored.
     */
    public void tracePowerLongPress(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_POWER) {
            TvLog.logDebug(TAG, "tracePowerLongPress: ");
            Context appContext = OPTVAssistApp.getAppContext();
            Bundle params = new Bundle();
            params.putString("index", String.valueOf(8));
            AnalyticsHelper.reportEvent(appContext, "connect_control", params);
        }
    }

    /**
     * Sends an empty Bundle rather than null, unlike traceConnect and traceBtBoot.
     */
    public void traceLocal() {
        TvLog.logDebug(TAG, "traceLocal");
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "connect_local", new Bundle());
    }

    public void traceLocalSuccess() {
        TvLog.logDebug(TAG, "traceLocalSuccess");
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "connect_local_success", new Bundle());
    }

    public void traceBtBoot() {
        TvLog.logDebug(TAG, "traceBtBoot: ");
        AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "connect_bt_boot", null);
    }

    /**
     * Only the volume up and down key codes report; adjust_type is "volume_up" for up and
     * "volume_down" for down.
     */
    public void traceVolumeAdjust(OPRemoteFragment fragment, int toggleKeyCode) {
        Context context = OPTVAssistApp.getAppContext();
        if (toggleKeyCode == KeyEvent.KEYCODE_VOLUME_UP
                || toggleKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            TvLog.logDebug(TAG, "traceVolumeAdjust: keycode=" + toggleKeyCode);
            Bundle params = new Bundle();
            params.putString("adjust_type",
                    toggleKeyCode == KeyEvent.KEYCODE_VOLUME_UP ?"volume_up":"volume_down");
            AnalyticsHelper.reportEvent(context, "connect_volumeadjust", params);
        }
    }

    public void traceRccCardClick(View view) {
        view.getId();
        // Only clicks on the view with id rcc_item_container report.
        if (view.getId() == R.id.rcc_item_container) {
            TvLog.logDebug(TAG, "traceRccCardClick: ");
            AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "connect_rcccard", null);
        }
    }


    /**
     * The null check comes first because a missing extra returns null; only "mirror_mode" reports,
     * under the same event as traceMirrorCast.
     */
    public void traceLaunchMode(Intent intent) {
        String launchMode = intent.getStringExtra("launch_mode");
        if (launchMode != null && launchMode.equals("mirror_mode")) {
            TvLog.logDebug(TAG, "traceMirrorCast: ");
            AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "connect_mirrorcast", null);
        }
    }

    public void traceMenuItemClick(MenuItem item) {
    }

    /**
     * info must be non-null; its label and package name go out together under connect_switch.
     */
    public void traceSwitchApp(AppInfo info) {
        TvLog.logDebug(TAG, "traceSwitchApp: info=" + info);
        Context appContext = OPTVAssistApp.getAppContext();
        Bundle params = new Bundle();
        params.putString("item_name", info.getLable());
        params.putString("package_name", info.getPackageName());
        AnalyticsHelper.reportEvent(appContext, "connect_switch", params);
    }

    /**
     * A visible call stamps the start and sets exposing. A hidden call measures only while
     * exposing, then clears it either way, so a second hidden call sends nothing. Each visible
     * call restarts the clock. A stay of 2500 ms logs "2s" through integer division and reports
     * connect_profile, while 999 ms reports nothing.
     */
    public void traceMineFragmentExposure(boolean visble) {
        TvLog.logDebug(TAG, "traceMineFragmentExposure: ");
        if (visble) {
            exposureStartTime = System.currentTimeMillis();
            exposing = true;
        } else {
            if (!visble && exposing) {
                exposureEndTime = System.currentTimeMillis();
                if ((exposureEndTime - exposureStartTime) >= 1000) {
                    TvLog.logDebug(TAG, "####EXPOSE TIME IS "
                            + (exposureEndTime - exposureStartTime)/1000 + "s");
                    AnalyticsHelper.reportEvent(OPTVAssistApp.getAppContext(), "connect_profile", null);
                }
                exposing = false;
            }
        }
    }

    /**
     * The event name follows whether the device's Wi-Fi hotspot is on when this runs; index "1"
     * marks failure under either name.
     */
    public void traceShareFail() {
        Context appContext = OPTVAssistApp.getAppContext();
        Bundle bundle = new Bundle();
        bundle.putString("index", "1");
        if(NetworkUtil.getInstance().isWifiApOn()){
            TvLog.logDebug(TAG, "traceHotspotShareFail: ");
            AnalyticsHelper.reportEvent(appContext, "connect_hotspot_share", bundle);
        } else {
            TvLog.logDebug(TAG, "traceWifiShareFail: ");
            AnalyticsHelper.reportEvent(appContext, "connect_wifi_share", bundle);
        }
    }

    /**
     * Same hotspot or Wi-Fi choice as traceShareFail, with index "0" for success.
     */
    public void traceShareSuccess() {
        Context appContext = OPTVAssistApp.getAppContext();
        Bundle bundle = new Bundle();
        bundle.putString("index", "0");
        if(NetworkUtil.getInstance().isWifiApOn()){
            TvLog.logDebug(TAG, "traceHotspotShareSuccess: ");
            AnalyticsHelper.reportEvent(appContext, "connect_hotspot_share", bundle);
        } else {
            TvLog.logDebug(TAG, "traceWifiShareSuccess: ");
            AnalyticsHelper.reportEvent(appContext, "connect_wifi_share", bundle);
        }
    }

    /**
     * Each of the five blocks reports one setting's current state once, as a user property and as
     * an event. The mark is set before reporting, so if a report throws, later calls still skip
     * that setting. In the events, switch_state is "0" when the flag is on and "1" when it is off,
     * the reverse of the enable or disable text in the user property.
     */
    public void traceSwitchStates() {
        Context appContext = OPTVAssistApp.getAppContext();
        if(!AnalyticsHelper.hasReported(appContext, "switch_frame")){
            AnalyticsHelper.markReported(appContext, "switch_frame");
            AnalyticsHelper.reportUserProperty(appContext, "screenshot_with_frame", PreferenceUtils.isQuinaryFlagEnabled(appContext) ? "enable" : "disable");
            Bundle bundle = new Bundle();
            bundle.putString("switch_state", PreferenceUtils.isQuinaryFlagEnabled(appContext) ? "0" : "1");
            AnalyticsHelper.reportEvent(appContext, "connect_frame", bundle);
        }
        if(!AnalyticsHelper.hasReported(appContext, "switch_volume_aware")){
            AnalyticsHelper.markReported(appContext, "switch_volume_aware");
            AnalyticsHelper.reportUserProperty(appContext, "volume_aware", PreferenceUtils.isTertiaryFlagSet(appContext) ? "enable" : "disable");
            Bundle bundle = new Bundle();
            bundle.putString("switch_state", PreferenceUtils.isTertiaryFlagSet(appContext) ? "0" : "1");
            AnalyticsHelper.reportEvent(appContext, "connect_volumeaware", bundle);
        }
        if(!AnalyticsHelper.hasReported(appContext, "switch_gesture_home")){
            AnalyticsHelper.markReported(appContext, "switch_gesture_home");
            AnalyticsHelper.reportUserProperty(appContext, "gesture_home", PreferenceUtils.isPrimaryFlagSet(appContext) ? "enable" : "disable");
            Bundle bundle = new Bundle();
            bundle.putString("switch_state", PreferenceUtils.isPrimaryFlagSet(appContext) ? "0" : "1");
            AnalyticsHelper.reportEvent(appContext, "connect_gesture_home", bundle);
        }
        if(!AnalyticsHelper.hasReported(appContext, "switch_gesture_back")){
            AnalyticsHelper.markReported(appContext, "switch_gesture_back");
            AnalyticsHelper.reportUserProperty(appContext, "gesture_back", PreferenceUtils.isSecondaryFlagSet(appContext) ? "enable" : "disable");
            Bundle bundle = new Bundle();
            bundle.putString("switch_state", !PreferenceUtils.isSecondaryFlagSet(appContext) ? "1" : "0");
            AnalyticsHelper.reportEvent(appContext, "connect_gesture_back", bundle);
        }
        if(!AnalyticsHelper.hasReported(appContext, "switch_touch_sensitivity")){
            AnalyticsHelper.markReported(appContext, "switch_touch_sensitivity");
            // The stored int is sent as a String, both as the user property and as the event
            // index.
            int touchSensitivity = PreferenceUtils.getStoredIntValue(appContext);
            AnalyticsHelper.reportUserProperty(appContext, "touch_sensitivity", String.valueOf(touchSensitivity));
            Bundle bundle = new Bundle();
            bundle.putString("index", String.valueOf(touchSensitivity));
            AnalyticsHelper.reportEvent(appContext, "connect_touch_sensitivity", bundle);
        }
    }

    /**
     * Matches the changed preference's key against string resources and reports the new state
     * under the same names traceSwitchStates uses. newValue is read with Boolean.valueOf on its
     * text, so "true" in any case counts as on and any other text as off; a null newValue throws.
     * Keys that match none of the three report nothing.
     */
    public void traceFrameAndVolumeAware(Preference preference, Object newValue) {
        TvLog.logIfDebug(TAG,String.format("traceFrameAndVolumeAware: " +
                "preference=%s, newValue=%s", preference, newValue));
        Context appContext = OPTVAssistApp.getAppContext();
        if(preference.getKey().equals(appContext.getString(R.string.settings_key_develop_volume_aware))){
            AnalyticsHelper.reportUserProperty(appContext, "volume_aware", Boolean.valueOf(newValue.toString()) ? "enable" : "disable");
            Bundle bundle = new Bundle();
            bundle.putString("switch_state", !Boolean.valueOf(newValue.toString()) ? "1" : "0");
            AnalyticsHelper.reportEvent(appContext, "connect_volumeaware", bundle);
        } else if(preference.getKey().equals(appContext.getString(R.string.settings_key_experimental_feature_frame))){
            AnalyticsHelper.reportUserProperty(appContext, "screenshot_with_frame", Boolean.valueOf(newValue.toString()) ? "enable" : "disable");
            Bundle bundle = new Bundle();
            bundle.putString("switch_state", !Boolean.valueOf(newValue.toString()) ? "1" : "0");
            AnalyticsHelper.reportEvent(appContext, "connect_frame", bundle);
        } else if(preference.getKey().equals(appContext.getString(R.string.settings_key_experiemntal_feature_media_control))){
            AnalyticsHelper.reportUserProperty(appContext, "media_control", Boolean.valueOf(newValue.toString()) ? "enable" : "disable");
            Bundle bundle = new Bundle();
            bundle.putString("switch_state", !Boolean.valueOf(newValue.toString()) ? "1" : "0");
            AnalyticsHelper.reportEvent(appContext, "media_control", bundle);
        }
    }

    /**
     * Same key matching and on/off parsing as traceFrameAndVolumeAware, for the two gesture
     * preferences only.
     */
    public void traceGestureHomeAndBack(Preference preference, Object newValue) {
        TvLog.logDebug(TAG,String.format("traceGestureHomeAndBack: " +
                "preference=%s, newValue=%s", preference, newValue));
        Context appContext = OPTVAssistApp.getAppContext();
        if(preference.getKey().equals(appContext.getString(R.string.settings_key_develop_gesture_home))){
            AnalyticsHelper.reportUserProperty(appContext, "gesture_home", Boolean.valueOf(newValue.toString()) ?  "enable" :  "disable");
            Bundle bundle = new Bundle();
            bundle.putString("switch_state", !Boolean.valueOf(newValue.toString()) ? "1" : "0");
            AnalyticsHelper.reportEvent(appContext, "connect_gesture_home", bundle);
        } else if(preference.getKey().equals(appContext.getString(R.string.settings_key_develop_gesture_back))){
            AnalyticsHelper.reportUserProperty(appContext, "gesture_back", Boolean.valueOf(newValue.toString()) ?  "enable" : "disable");
            Bundle bundle = new Bundle();
            bundle.putString("switch_state", !Boolean.valueOf(newValue.toString()) ? "1" : "0");
            AnalyticsHelper.reportEvent(appContext, "connect_gesture_back", bundle);
        }
    }

    /**
     * The new value's text is sent unchanged as both the user property and the index, with no
     * parsing or range check; a null newValue throws.
     */
    public void traceTouchSensitivity(Preference preference, Object newValue) {
        Context appContext = OPTVAssistApp.getAppContext();
        if(preference.getKey().equals(appContext.getString(R.string.setting_key_touch_sensitivity_selected_value))){
            AnalyticsHelper.reportUserProperty(appContext, "touch_sensitivity",  newValue.toString());
            Bundle bundle = new Bundle();
            bundle.putString("index", newValue.toString());
            AnalyticsHelper.reportEvent(appContext, "connect_touch_sensitivity", bundle);
        }
    }
}
