package com.ixlalor.optvassistant.ui.activity;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.ixlalor.lib.design.widget.BottomNavigationView;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.common.ServiceConstants;
import com.ixlalor.optvassistant.manager.AnalyticsHelper;
import com.ixlalor.optvassistant.service.OPTVBackgroundService;
import com.ixlalor.optvassistant.ui.fragment.OPQuickGesturesFragment;
import com.ixlalor.optvassistant.utils.PreferenceUtils;
import com.ixlalor.stubs.tv.StandInTv;
import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;
import com.ixlalor.tv.call.api.http.ApiConfig;
import com.ixlalor.tv.call.api.transport.SslContextHolder;

import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.LoopbackServer;
import standin.TestGateway;
import standin.TestNetwork;
import standin.VodServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen (mode 1): switches that are kept and acted on; the Mine tab's entries and the
 * screens they lead to; the device screen's help (FAQ).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void usageDataAndThePhoneCallSwitchAreKeptAndActedOn() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        PreferenceUtils.markStatementShown(app);
        OPSettingsActivity screen = Robolectric.buildActivity(OPSettingsActivity.class).setup().get();
        ListView list = screen.findViewById(android.R.id.list);

        // usage data off: kept, the app's own gate and the analytics service's collection stop; on again
        List<String> before = FirebaseAnalytics.getInstance(app).getLoggedEvents();
        click(list, R.string.pref_key_usage_data_report);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.pref_key_usage_data_report), true));
        AnalyticsHelper.reportEvent(app, "while_opted_out", new Bundle());
        FirebaseAnalytics.getInstance(app).logEvent("while_collection_off", new Bundle());
        click(list, R.string.pref_key_usage_data_report);
        AnalyticsHelper.reportEvent(app, "opted_in_again", new Bundle());
        List<String> events = FirebaseAnalytics.getInstance(app).getLoggedEvents();
        assertEquals(Arrays.asList("opted_in_again"), events.subList(before.size(), events.size()));

        // phone-call handling: kept, and the background service told to start, then to stop
        click(list, R.string.pref_key_service_switch);
        assertTrue(PreferenceUtils.isTertiaryFlagSet(app));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OPTVBackgroundService.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("start_intent", 0));
        click(list, R.string.pref_key_service_switch);
        assertFalse(PreferenceUtils.isTertiaryFlagSet(app));
        assertEquals(2, shadowOf(app).getNextStartedService().getIntExtra("start_intent", 0));
    }

    /**
     * The Mine tab's entries, the stand-in TV connected and the region India (where the tab shows
     * feedback and the TV's history): history's "more", feedback, settings and the settings' own
     * entries (more settings, about and its two pages, copyright) open their screens and pages.
     */
    @Test
    public void theMineTabsEntriesOpenTheirScreens() throws Exception {
        InetAddress address = TestNetwork.showWifi(app);
        StandInTv tv = new StandInTv(address, 547);
        tv.start();
        try {
            for (int i = 0; i < 15; i++) {
                JsonObject film = new JsonObject();
                film.addProperty("title", "Film " + i);
                tv.state.history.add(film);
            }
            SslContextHolder.enabled = false;
            ApiConfig.host = address.getHostAddress();
            OPTVDevice device = new OPTVDevice(WifiDeviceInfo.newBuilder().ip(ApiConfig.host).model("STANDIN-55").versionCode(547).build(), false);
            device.setSuccess();
            ControlModel.getInstance().bindDevice(device);
            PreferenceUtils.putStringPref("country_code", "in");
            OPHomeActivity home = Robolectric.buildActivity(OPHomeActivity.class, new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, OPHomeActivity.class)).setup().get();
            TestGateway.await(() -> ShadowDialog.getLatestDialog() != null);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestGateway.await(() -> home.getFragmentManager().findFragmentByTag("OPWhateverFragment") != null);
            ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.menu_mine);
            TestGateway.await(() -> home.getFragmentManager().findFragmentByTag("OPMineFragment") != null);
            View mine = home.getFragmentManager().findFragmentByTag("OPMineFragment").getView();
            // the tab fills its history and feedback parts half a second after it starts
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            // the TV's history: 15 shown, then "more"
            RecyclerView history = mine.findViewById(R.id.album_list);
            TestGateway.await(() -> history.getAdapter().getItemCount() == 16);
            // a film of it tapped plays again on the TV
            cell(history, 0).performClick();
            TestGateway.await(() -> tv.state.history.size() == 16);
            assertEquals("Film 0", tv.state.history.get(0).get("title").getAsString());
            cell(history, 15).performClick();
            opened(OPVODHistoryActivity.class);
            assertEquals(View.VISIBLE, mine.findViewById(R.id.feedback_layout).getVisibility());
            mine.findViewById(R.id.feedback_layout).performClick();
            opened(OPFeedbackActivity.class);

            mine.findViewById(R.id.settings).performClick();
            Intent settings = opened(OPSettingsActivity.class);
            assertEquals(1, settings.getIntExtra("start_mode", 0));
            ListView list = Robolectric.buildActivity(OPSettingsActivity.class, settings).setup().get().findViewById(android.R.id.list);
            click(list, R.string.pref_key_more);
            Intent more = opened(OPSettingsActivity.class);
            assertEquals(2, more.getIntExtra("start_mode", 0));
            OPSettingsActivity gestures = Robolectric.buildActivity(OPSettingsActivity.class, more).setup().get();
            assertTrue(gestures.getFragmentManager().findFragmentByTag(OPQuickGesturesFragment.TAG).isVisible());
            click(list, R.string.pref_key_about);
            OPAboutActivity about = Robolectric.buildActivity(OPAboutActivity.class, opened(OPAboutActivity.class)).setup().get();
            about.findViewById(android.R.id.button1).performClick();
            assertEquals("file:///android_asset/user_privacy_en.htm", page(opened(OPCopyrightActivity.class)));
            about.findViewById(android.R.id.button2).performClick();
            assertEquals("file:///android_asset/open_source_notice.html", page(opened(OPCopyrightActivity.class)));
            click(list, R.string.copyright);
            assertEquals("file:///android_asset/user_agreement_en.htm", page(opened(OPCopyrightActivity.class)));
        } finally {
            ControlModel.getInstance().bindDevice(null);
            tv.stop();
        }
    }

    /**
     * The device screen's help opens the FAQ: the content server's help text, or the bundled one
     * while the server cannot be reached.
     */
    @Test
    public void helpShowsTheServersFaqOrTheBundledOne() throws Exception {
        OPChangeDeviceActivity devices = Robolectric.buildActivity(OPChangeDeviceActivity.class).setup().get();
        shadowOf(devices).clickMenuItem(R.id.help);
        Intent help = opened(OPFindDeviceFAQActivity.class);
        TextView bundled = Robolectric.buildActivity(OPFindDeviceFAQActivity.class, help).setup().get().findViewById(R.id.tv_text_used_for);
        TestGateway.await(() -> bundled.length() > 0);
        assertTrue(bundled.getText().toString().contains("1. Make sure the TV is turned on."));

        LoopbackServer.start(new URL(ServiceConstants.server("vod")).getPort(), new VodServer(Paths.get(VodServer.CATALOGUE)));
        TextView served = Robolectric.buildActivity(OPFindDeviceFAQActivity.class, help).setup().get().findViewById(R.id.tv_text_used_for);
        TestGateway.await(() -> served.length() > 0);
        assertTrue(served.getText().toString().contains("1. Turn the TV on."));
    }

    /** The list's cell at that position, all the list's cells laid out. */
    private static View cell(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100_000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The page that the copyright screen opened with that intent shows. */
    private static String page(Intent intent) {
        WebView page = Robolectric.buildActivity(OPCopyrightActivity.class, intent).setup().get().findViewById(R.id.webView);
        return shadowOf(page).getLastLoadedUrl();
    }

    /** The screen started last, which the manifest must declare. */
    private Intent opened(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        return intent;
    }

    /** Taps the row of the preference with that key. */
    private static void click(ListView list, int key) {
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof android.preference.Preference
                    && list.getContext().getString(key).equals(((android.preference.Preference) rows.getItem(i)).getKey())) {
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + list.getContext().getString(key));
    }
}
