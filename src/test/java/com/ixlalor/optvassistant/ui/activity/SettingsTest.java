package com.ixlalor.optvassistant.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.manager2.AnalyticsHelper;
import com.ixlalor.optvassistant.service.OPTVBackgroundService;
import com.ixlalor.optvassistant.utils.PreferenceUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen (mode 1): switches that are kept and acted on. */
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
