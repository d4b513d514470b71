package com.ixlalor.optvassistant.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.ui.activity.OPHandleShelfActivity;
import com.ixlalor.optvassistant.ui.activity.OPRemoteActivity;
import com.ixlalor.optvassistant.utils.PreferenceUtils;
import com.ixlalor.stubs.tv.StandInTv;

import java.net.InetAddress;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowSettings;

import standin.TestGateway;
import standin.ShelfLauncherProvider;
import standin.TestNetwork;
import standin.TvCastApp;
import standin.TvCastSharedProvider;

/**
 * The background service from the boot broadcast, its phone-call handling against the stand-in TV,
 * and the launcher's shelf card that a connection posts, whose actions open the remote and the
 * external cast app's mirroring (its stand-in), reported to the analytics stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    private static StandInTv tv;
    private Application app;
    private String ip;
    private ServiceController<OPTVBackgroundService> service;

    @Before
    public void showNetworkAndStartTv() throws Exception {
        app = RuntimeEnvironment.getApplication();
        InetAddress address = TestNetwork.showWifi(app);
        ip = address.getHostAddress();
        PreferenceUtils.markStatementShown(app);
        if (tv == null) {
            tv = new StandInTv(address, 600);
            tv.start();
        }
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
        idle();
    }

    @AfterClass
    public static void stopTv() {
        tv.stop();
        tv = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The card JSON that the launcher stand-in holds, or "" with none. */
    private String shelfCard() {
        try (Cursor shelf = app.getContentResolver().query(Uri.parse("content://" + ShelfLauncherProvider.AUTHORITY),
                null, null, null, null)) {
            return shelf.moveToFirst() ? shelf.getString(2) : "";
        }
    }

    /** What the launcher starts when the card's view of that mode is tapped. */
    private Intent cardAction(String mode) throws Exception {
        Matcher action = Pattern.compile("\"(intent:[^\"]*launch_mode=" + mode + ";[^\"]*)\"").matcher(shelfCard());
        assertTrue(mode, action.find());
        return Intent.parseUri(action.group(1), Intent.URI_INTENT_SCHEME);
    }

    @Test
    public void bootStartsTheServiceThatTellsTheTvOfACall() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        PreferenceUtils.markIntelligentSenseReset(app);
        PreferenceUtils.setTertiaryFlag(app, true);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OPTVBackgroundService.class.getName(), started.getComponent().getClassName());
        // the Wi-Fi network, which the cast app's provider names by its BSSID, is remembered as the TV's
        Robolectric.setupContentProvider(TvCastSharedProvider.class, TvCastSharedProvider.AUTHORITY);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setBSSID("02:00:00:00:aa:01");
        service = Robolectric.buildService(OPTVBackgroundService.class, started).create().startCommand(0, 1);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        TestGateway.connectByIp(ip);
        assertTrue(shelfCard().contains(tv.state.name));

        TelephonyManager phone = (TelephonyManager) service.get().getSystemService(TelephonyManager.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        TestGateway.await(() -> "true".equals(tv.state.phoneCall));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        TestGateway.await(() -> "false".equals(tv.state.phoneCall));

        // the service ending on the TV's network leaves the card; the next boot takes it off the shelf
        service.destroy();
        service = null;
        idle();
        assertTrue(shelfCard().contains(tv.state.name));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals("", shelfCard());
    }

    @Test
    public void shelfCardActionsOpenTheRemoteAndTheCastAppsMirroring() throws Exception {
        service = Robolectric.buildService(OPTVBackgroundService.class).create();
        TestGateway.connectByIp(ip);
        List<String> before = FirebaseAnalytics.getInstance(app).getLoggedEvents();

        ActivityController<OPHandleShelfActivity> control =
                Robolectric.buildActivity(OPHandleShelfActivity.class, cardAction("control_mode")).setup();
        assertEquals(OPRemoteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(control.get().isFinishing());

        // the cast app, another program, is installed: the mirror action binds it and starts mirroring to this TV
        PackageInfo castApp = new PackageInfo();
        castApp.packageName = TvCastApp.PACKAGE;
        castApp.versionCode = 2;
        shadowOf(app.getPackageManager()).installPackage(castApp);
        Intent bind = new Intent(TvCastApp.ACTION).setPackage(TvCastApp.PACKAGE);
        TvCastApp cast = Robolectric.buildService(TvCastApp.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(TvCastApp.PACKAGE, TvCastApp.class.getName()), cast.onBind(bind));
        ActivityController<OPHandleShelfActivity> mirror =
                Robolectric.buildActivity(OPHandleShelfActivity.class, cardAction("mirror_mode")).setup();
        TestGateway.await(() -> cast.mirroring && mirror.get().isFinishing());
        assertEquals(tv.state.name, cast.deviceName);
        List<String> events = FirebaseAnalytics.getInstance(app).getLoggedEvents();
        assertEquals(List.of("connect_shelfcards", "connect_mirrorcast", "connect_shelfcards"),
                events.subList(before.size(), events.size()));
        mirror.destroy();
        control.destroy();

        // usage data turned off: the card's screenshot action takes the TV's screenshot and reports nothing
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_key_usage_data_report), false).commit();
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(OPHandleShelfActivity.class, cardAction("screen_shot")).setup().destroy();
        TestGateway.await(() -> tv.received().stream().anyMatch(line -> line.startsWith("http POST /screenshot")));
        assertEquals(events.size(), FirebaseAnalytics.getInstance(app).getLoggedEvents().size());
    }
}
