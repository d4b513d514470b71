package com.ixlalor.optvassistant.ui;

import standin.TestGateway;
import standin.TestNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.dialog.TimePickerDialog;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.service.OPTVBackgroundService;
import com.ixlalor.optvassistant.ui.activity.OPTimerActivity;
import com.ixlalor.optvassistant.ui.activity.OPUsageStatsActivity;
import com.ixlalor.optvassistant.ui.fragment.OPTimerFragment;
import com.ixlalor.optvassistant.widget.ChartView;
import com.ixlalor.stubs.tv.StandInTv;
import com.ixlalor.tv.call.api.DoneListener;
import com.ixlalor.tv.call.api.WifiListener;
import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The toolbox's timer and usage-statistics screens against the stand-in TV, connected the way the
 * app connects by IP.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerAndUsageStatsTest {
    private static final String SLEEP = "pref_key_sleep_timer_type";
    private static final String POWER_OFF_TYPE = "pref_key_power_board_off_timer_type";
    private static final String POWER_OFF = "pref_key_power_board_off_timer";
    /** Rows of the timer screen. */
    private static final int POWER_OFF_TYPE_ROW = 0;
    private static final int POWER_OFF_TIME = 1;
    private static final int SLEEP_TIMER = 2;
    private static StandInTv tv;
    private ServiceController<OPTVBackgroundService> service;
    private Context context;

    @Before
    public void connect() throws Exception {
        context = RuntimeEnvironment.getApplication();
        InetAddress address = TestNetwork.showWifi(context);
        String ip = address.getHostAddress();
        if (tv == null) {
            tv = new StandInTv(address, 547);
            tv.start();
        }
        service = Robolectric.buildService(OPTVBackgroundService.class).create();
        ControlModel model = ControlModel.getInstance();
        TestGateway.await(model::hasTvSession);
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        model.fetchData(ip, new WifiListener() {
            @Override
            public void onDeviceInfo(WifiDeviceInfo device) {
                answers.add(device);
            }

            @Override
            public void onError(int code) {
                answers.add(code);
            }
        });
        WifiDeviceInfo device = (WifiDeviceInfo) TestGateway.awaitNext(answers);
        model.connectDevice(new OPTVDevice(device, false), true, new DoneListener() {
            @Override
            public void onDone() {
                answers.add("connected");
            }

            @Override
            public void onError(int code) {
                answers.add(code);
            }
        });
        assertEquals("connected", TestGateway.awaitNext(answers));
    }

    @After
    public void disconnect() {
        service.destroy();
    }

    @AfterClass
    public static void stopTv() {
        tv.stop();
        tv = null;
    }

    private OPTimerFragment openTimer() throws Exception {
        int reads = count("http POST /getTimer");
        OPTimerActivity screen = Robolectric.buildActivity(OPTimerActivity.class,
                new Intent(context, OPTimerActivity.class)).setup().get();
        assertFalse(screen.isFinishing());
        TestGateway.await(() -> count("http POST /getTimer") > reads);
        OPTimerFragment timer = (OPTimerFragment) screen.getFragmentManager().findFragmentByTag("OPTimerFragment");
        TestGateway.await(() -> timer.findPreference(SLEEP).getSummary() != null);
        return timer;
    }

    private int count(String request) {
        return (int) tv.received().stream().filter(request::equals).count();
    }

    /** Taps a row of the timer screen. */
    private static void tap(OPTimerFragment timer, int row) {
        ListView list = timer.getView().findViewById(android.R.id.list);
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(OPTimerFragment timer, int row, int item) {
        tap(timer, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Sets the time in the picker (hour picker value 0..11 shows 01..12) and taps OK. */
    private static void pickTime(OPTimerFragment timer, int hourValue, int minute, int amPm) {
        tap(timer, POWER_OFF_TIME);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.hour_picker)).setValue(hourValue);
        ((NumberPicker) picker.findViewById(R.id.minute_picker)).setValue(minute);
        ((NumberPicker) picker.findViewById(R.id.ampm_picker)).setValue(amPm);
        ((TimePickerDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String summary(OPTimerFragment timer, String key) {
        return String.valueOf(timer.findPreference(key).getSummary());
    }

    @Test
    public void setsReadsBackAndCancelsTheTimers() throws Exception {
        tv.state.sleepTimer = 2;
        tv.state.powerOffTimerType = 1;
        tv.state.powerOffTimer = "22:15";
        OPTimerFragment timer = openTimer();
        assertEquals("30 mins", summary(timer, SLEEP));
        assertEquals("Once", summary(timer, POWER_OFF_TYPE));
        assertEquals("22:15", summary(timer, POWER_OFF));

        choose(timer, SLEEP_TIMER, 3);
        choose(timer, POWER_OFF_TYPE_ROW, 2);
        pickTime(timer, 10, 45, 1);
        TestGateway.await(() -> tv.state.sleepTimer == 3 && tv.state.powerOffTimerType == 2 && "23:45".equals(tv.state.powerOffTimer));
        timer = openTimer();
        assertEquals("60 mins", summary(timer, SLEEP));
        assertEquals("Every day", summary(timer, POWER_OFF_TYPE));
        assertEquals("23:45", summary(timer, POWER_OFF));

        // cancel both: "Off"
        choose(timer, SLEEP_TIMER, 0);
        choose(timer, POWER_OFF_TYPE_ROW, 0);
        TestGateway.await(() -> tv.state.sleepTimer == 0 && tv.state.powerOffTimerType == 0);
        assertFalse(timer.findPreference(POWER_OFF).isEnabled());
    }

    @Test
    public void aTimerTheTvRejectsIsNotShownOnReading() throws Exception {
        tv.state.powerOffTimerType = 1;
        tv.state.powerOffTimer = "22:15";
        tv.state.timersAccepted = false;
        try {
            pickTime(openTimer(), 6, 30, 0);
            TestGateway.await(() -> count("http POST /setPowerOffTimer?hour=7&minute=30") == 1);
            assertEquals("22:15", summary(openTimer(), POWER_OFF));
        } finally {
            tv.state.timersAccepted = true;
        }
    }

    @Test
    public void showsTwoDaysOfUsageAsBarsAndTheirAppsWithIcons() throws Exception {
        Map<String, Long> yesterday = new LinkedHashMap<>();
        yesterday.put("com.standin.livetv", TimeUnit.MINUTES.toMillis(45));
        yesterday.put("com.standin.player", TimeUnit.MINUTES.toMillis(130));
        Map<String, Long> before = new LinkedHashMap<>();
        before.put("com.standin.player", TimeUnit.MINUTES.toMillis(10));
        before.put("com.standin.livetv", TimeUnit.MINUTES.toMillis(60));
        tv.state.earlierForegroundMs.put(1, yesterday);
        tv.state.earlierForegroundMs.put(2, before);
        OPUsageStatsActivity screen = Robolectric.buildActivity(OPUsageStatsActivity.class,
                new Intent(context, OPUsageStatsActivity.class)).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        assertEquals("Day", tabs.getTabAt(0).getText());
        assertEquals("Month", tabs.getTabAt(1).getText());

        // the day tab: screen time, two weeks of bars Sunday to Saturday, this week's page shown
        View day = screen.getSupportFragmentManager().getFragments().get(0).getView();
        ViewPager weeks = (ViewPager) ((ViewGroup) day.findViewById(R.id.usage_bar_chart)).getChildAt(1);
        TestGateway.await(() -> weeks.getAdapter() != null && weeks.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, weeks.getCurrentItem());
        ChartView[] pages = new ChartView[2];
        for (int i = 0; i < weeks.getChildCount(); i++) {
            pages[weeks.getChildAt(i).getLeft() / weeks.getWidth()] = (ChartView) weeks.getChildAt(i);
        }
        // flat index of a day over both pages: today is on page 1 at its weekday
        int today = 7 + Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        List<String> labels = new ArrayList<>();
        for (ChartView.Entry entry : pages[0].getValues()) {
            labels.add(entry.getLabel());
        }
        assertEquals(Arrays.asList("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"), labels);
        assertEquals(TimeUnit.MINUTES.toMillis(175), pages[(today - 1) / 7].getValues().get((today - 1) % 7).getValue());
        assertEquals(TimeUnit.MINUTES.toMillis(70), pages[(today - 2) / 7].getValues().get((today - 2) % 7).getValue());

        // tapping yesterday's bar lists its apps, most used first, with their icons from the TV
        weeks.setCurrentItem((today - 1) / 7, false);
        ChartView.BarItem bar = pages[(today - 1) / 7].getBarItems().get((today - 1) % 7);
        pages[(today - 1) / 7].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                (bar.getLeft() + bar.getRight()) / 2, (bar.getTop() + bar.getBottom()) / 2, 0));
        RecyclerView apps = day.findViewById(R.id.usage_list);
        TestGateway.await(() -> apps.getChildCount() > 0);
        assertEquals(2, apps.getAdapter().getItemCount());
        assertEquals("Player", ((TextView) apps.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        assertEquals("2 h 10 min", ((TextView) apps.getChildAt(0).findViewById(R.id.usage_time)).getText().toString());
        ImageView icon = apps.getChildAt(0).findViewById(R.id.app_icon);
        TestGateway.await(() -> icon.getDrawable() != null);
        assertTrue(count("http GET /icon/com.standin.player") > 0);
    }
}
