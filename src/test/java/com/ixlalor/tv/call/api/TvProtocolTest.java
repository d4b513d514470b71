package com.ixlalor.tv.call.api;

import standin.TestNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;

import com.ixlalor.stubs.tv.StandInTv;
import com.ixlalor.tv.AppContextHolder;
import com.ixlalor.tv.call.api.bean.AppInfo;
import com.ixlalor.tv.call.api.bean.Timer;
import com.ixlalor.tv.call.api.bean.UsageStats;
import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;
import com.ixlalor.tv.call.api.http.ApiConfig;
import com.ixlalor.tv.call.api.transport.SslContextHolder;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLSocket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TestGateway;

/**
 * Each job of the TV protocol through TvApiClient / TvCallApi against the stand-in TV (TLS
 * versionCode), on the Wi-Fi network that servers.properties shows the app.
 */
@RunWith(RobolectricTestRunner.class)
public class TvProtocolTest {
    private static StandInTv tv;
    private static boolean connected;
    private Context context;
    private String ip;

    @Before
    public void showNetworkAndStartTv() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppContextHolder.setAppContext(context);
        InetAddress address = TestNetwork.showWifi(context);
        ip = address.getHostAddress();
        if (tv == null) {
            tv = new StandInTv(address, 600);
            tv.start();
        }
        // as the app does once it is connected to a TV of versionCode >= 548
        SslContextHolder.enabled = true;
        SslContextHolder.certificateAlias = ip;
        ApiConfig.host = ip;
    }

    @AfterClass
    public static void stopTv() {
        TvCallApi.getInstance().disconnectDevice();
        tv.stop();
        tv = null;
        connected = false;
    }

    private void connect() throws Exception {
        if (connected) {
            return;
        }
        BlockingQueue<Integer> answers = new LinkedBlockingQueue<>();
        TvApiClient.getInstance().requestConnectPermission(ip, true, "phone", "A1B2C3D4E5F6", ip, "brand", "model",
                answers::add, false);
        assertEquals(101, (int) TestGateway.awaitNext(answers));
        WifiDeviceInfo device = WifiDeviceInfo.newBuilder().ip(ip).versionCode(tv.versionCode).build();
        TvCallApi.getInstance().connectDevice(device, new SocketListener() {
            @Override
            public SSLSocket getSocket() {
                try {
                    return (SSLSocket) SslContextHolder.getInstance()
                            .createSocketFactory(context, "<keystore-password>", "tclient.bks").createSocket();
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onValue(int state) {
                answers.add(state);
            }
        });
        assertEquals(3, (int) TestGateway.awaitNext(answers));
        connected = true;
    }

    @Test
    public void discoversTheTvByBroadcast() throws Exception {
        BlockingQueue<WifiDeviceInfo> found = new LinkedBlockingQueue<>();
        TvApiClient.getInstance().searchWifiDevices(context, found::add);
        WifiDeviceInfo device = TestGateway.awaitNext(found);
        assertEquals(ip, device.getIp());
        assertEquals(tv.state.name, device.getName());
        assertEquals(tv.state.blueMac, device.getBlueMac());
        assertEquals(600, device.getVersionCode());
        assertEquals("6.0.0", device.getVersionName());
    }

    @Test
    public void connectsAfterThePermissionStep() throws Exception {
        connect();
        assertTrue(tv.received().contains("permission for phone A1B2C3D4E5F6: 101"));
        assertTrue(tv.received().contains("tcp connected " + ip));
    }

    @Test
    public void sendsKeysAndTouches() throws Exception {
        connect();
        TvCallApi.getInstance().sendInput(66);
        TvCallApi.getInstance().sendSpeed(96, 0);
        TvCallApi.getInstance().sendTouchDown(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 12f, 34f, 0));
        TestGateway.await(() -> tv.state.keys.contains(66) && tv.state.touches.contains("124 1 96")
                && tv.state.touches.contains("125 12.0 34.0"));
    }

    @Test
    public void sendsTextAndEnter() throws Exception {
        connect();
        TvCallApi.getInstance().sendText("hello", false, 5);
        TvCallApi.getInstance().sendStandby();
        TestGateway.await(() -> "hello".equals(tv.state.inputText) && tv.state.inputCursor == 5 && tv.state.inputEnters > 0);
    }

    @Test
    public void setsTheVolumeAndHearsItPushed() throws Exception {
        connect();
        TvCallApi.getInstance().sendBrightness(35);
        TestGateway.await(() -> tv.state.volume == 35);
        BlockingQueue<Integer> volumes = new LinkedBlockingQueue<>();
        TvApiClient.getInstance().obtainVolume(volumes::add);
        assertEquals(35, (int) TestGateway.awaitNext(volumes));

        StateListener first = volumes::add;
        StateListener second = volumes::add;
        TvCallApi.getInstance().addListener(first);
        TvCallApi.getInstance().addListener(second);
        tv.pushVolume(42);
        assertEquals(42, (int) TestGateway.awaitNext(volumes));
        assertEquals(42, (int) TestGateway.awaitNext(volumes));
        TvCallApi.getInstance().removeListener(first);
        TvCallApi.getInstance().removeListener(second);
    }

    @Test
    public void listsAndRunsApps() throws Exception {
        BlockingQueue<List<AppInfo>> lists = new LinkedBlockingQueue<>();
        TvApiClient.getInstance().getAppList(lists::add);
        List<AppInfo> apps = TestGateway.awaitNext(lists);
        assertEquals(4, apps.size());
        assertEquals("Player", apps.get(2).getLable());
        TvApiClient.getInstance().runApp(apps.get(2).getPackageName());
        TestGateway.await(() -> "com.standin.player".equals(tv.state.topActivity));
        BlockingQueue<String> top = new LinkedBlockingQueue<>();
        TvApiClient.getInstance().obtainTvTopActivity(top::add);
        assertEquals("com.standin.player", TestGateway.awaitNext(top));
    }

    @Test
    public void setsAndReadsTheTimersThroughApiClient() throws Exception {
        ApiClient timers = TvApiClient.getInstance();
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        CompletionListener done = () -> answers.add("ok");
        timers.request(7, 30, done);
        timers.sendValue(2, done);
        timers.requestWithCallback(45, done);
        for (int i = 0; i < 3; i++) {
            assertEquals("ok", TestGateway.awaitNext(answers));
        }
        timers.sendTimer(answers::add);
        Timer timer = (Timer) TestGateway.awaitNext(answers);
        assertEquals("07:30", timer.getPowerOffTimer());
        assertEquals(2, timer.getPowerOffTimerType());
        assertEquals(45, timer.getSleepTimer());
    }

    @Test
    public void readsUsageStats() throws Exception {
        BlockingQueue<UsageStats> answers = new LinkedBlockingQueue<>();
        TvApiClient.getInstance().queryScreenUsageStats(UsageStats.USAGE_INTERVAL_WEEK, 1, answers::add);
        UsageStats stats = TestGateway.awaitNext(answers);
        assertEquals(UsageStats.USAGE_STATS_SCREEN, stats.getUsageStatsType());
        assertEquals(7, stats.getDateUsageStatsList().size());
        assertEquals(stats.getTotalUsage(), stats.getDateUsageStatsList().get(0).getTotalUsage());
        assertTrue(stats.getDateUsageStatsList().get(0).getAppUsageStatsList().size() > 0);
    }

    @Test
    public void takesAScreenshot() throws Exception {
        BlockingQueue<Bitmap> shots = new LinkedBlockingQueue<>();
        TvApiClient.getInstance().takeScreenshot(shots::add, true);
        Bitmap shot = TestGateway.awaitNext(shots);
        assertEquals(320, shot.getWidth());
        assertEquals(180, shot.getHeight());
    }

    @Test
    public void getsTheUploadPin() throws Exception {
        BlockingQueue<Integer> pins = new LinkedBlockingQueue<>();
        TvApiClient.getInstance().requestPinCode(pins::add);
        int pin = TestGateway.awaitNext(pins);
        assertEquals(tv.state.pinCode, pin);
    }
}
