package com.ixlalor.optvassistant.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.heytap.accessory.fastpaircore.discovery.scan.ScanService;
import com.heytap.tv.lib_oaf_connect.p2p.PairManager;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.service.BrowserUpnpService;
import com.ixlalor.optvassistant.service.OPTVBackgroundService;
import com.ixlalor.optvassistant.ui.activity.OPBlackListDialogActivity;
import com.ixlalor.optvassistant.ui.activity.OPChangeDeviceActivity;
import com.ixlalor.optvassistant.ui.activity.OPConnectByIPActivity;
import com.ixlalor.optvassistant.ui.activity.OPHomeActivity;
import com.ixlalor.optvassistant.utils.PreferenceUtils;
import com.ixlalor.optvassistant.widget.OPDeviceDataView;
import com.ixlalor.stubs.tv.BleTvStandIn;
import com.ixlalor.stubs.tv.StandInTv;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.TestNetwork;
import standin.TvCastSharedProvider;
import standin.AndroidKeyStoreStandIn;

/**
 * The device screens as the home screen reaches them (its background service, then the
 * change-device screen in mode 2, or connect by IP from the toolbox), against stand-in TVs on
 * loopback addresses: the first on the settings file's tv.address, shown to the app as its Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    private final List<StandInTv> tvs = new ArrayList<>();
    private ServiceController<OPTVBackgroundService> service;
    private Context context;
    private String ip;

    @Before
    public void freshProcessOnWifi() throws Exception {
        // as in a new process: no device model nor device database of an earlier test
        for (Class<?> type : new Class<?>[]{ControlModel.class, Class.forName("com.ixlalor.optvassistant.database.DatabaseHelper")}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        context = RuntimeEnvironment.getApplication();
        ip = TestNetwork.showWifi(context).getHostAddress();
    }

    @After
    public void stopAll() {
        if (service != null) {
            service.destroy();
        }
        for (StandInTv tv : tvs) {
            tv.stop();
        }
    }

    private StandInTv tv(String address, String name) throws Exception {
        StandInTv tv = new StandInTv(InetAddress.getByName(address), 600);
        String host = address.substring(address.lastIndexOf('.') + 1);
        tv.state.name = name;
        tv.state.mac = "02:00:00:00:00:0" + host;
        tv.state.blueMac = "02:00:00:00:01:0" + host;
        tv.start();
        tvs.add(tv);
        return tv;
    }

    /** Runs the main looper, its clock too, until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (condition.call()) {
                return;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        throw new AssertionError("not reached");
    }

    /** The home screen's start: its background service, then its change-device menu. */
    private Activity openDevices() {
        if (service == null) {
            service = Robolectric.buildService(OPTVBackgroundService.class).create();
        }
        return Robolectric.buildActivity(OPChangeDeviceActivity.class,
                new Intent(context, OPChangeDeviceActivity.class).putExtra("extra_start_mode", 2)).setup().get();
    }

    private static OPDeviceDataView row(Activity activity, int listId, String name) {
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            OPDeviceDataView row = (OPDeviceDataView) list.getChildAt(i);
            if (name.equals(row.getDeviceInfo().getName())) {
                return row;
            }
        }
        return null;
    }

    private static List<String> rows(Activity activity, int listId) {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((OPDeviceDataView) list.getChildAt(i)).getDeviceInfo().getName());
        }
        return names;
    }

    private static boolean shows(Activity activity, int id, String text) {
        TextView view = activity.findViewById(id);
        return view != null && view.isShown() && text.equals(view.getText().toString());
    }

    /** Picks the TV on the find-device screen and waits for the connected screen. */
    private Activity connect(String name) throws Exception {
        Activity activity = openDevices();
        await(() -> row(activity, R.id.fragment_casting_device_list, name) != null);
        row(activity, R.id.fragment_casting_device_list, name).performClick();
        await(() -> shows(activity, R.id.device_status_text, activity.getString(R.string.title_connected)));
        return activity;
    }

    /** name, selected of the TVs in the app's device database. */
    private List<String> remembered() {
        List<String> devices = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("tvinfo_db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT name, selected FROM devices WHERE activated = ? ORDER BY addtime DESC", new String[]{"1"})) {
            while (c.moveToNext()) {
                devices.add(c.getString(0) + ", " + c.getInt(1));
            }
        }
        return devices;
    }

    @Test
    public void findsTwoTvs() throws Exception {
        tv(ip, "Living room");
        tv("127.0.0.2", "Bedroom");
        Activity activity = openDevices();
        await(() -> rows(activity, R.id.fragment_casting_device_list).containsAll(List.of("Living room", "Bedroom")));
    }

    @Test
    public void connectsAfterThePermissionAndRemembersTheTv() throws Exception {
        StandInTv tv = tv(ip, "Living room");
        connect("Living room");
        assertTrue(tv.received().get(tv.received().indexOf("tcp connected " + ip) - 1).matches("permission for .* [0-9A-F]{12}: 101"));
        await(() -> remembered().equals(List.of("Living room, 1")));
    }

    @Test
    public void theConnectedScreenListsTheOtherTvs() throws Exception {
        tv(ip, "Living room");
        tv("127.0.0.2", "Bedroom");
        Activity activity = connect("Living room");
        // once the search has ended
        await(() -> !activity.findViewById(R.id.content_view).isShown() && activity.findViewById(R.id.tv_list).isShown()
                && rows(activity, R.id.tv_list).equals(List.of("Bedroom")));
    }

    @Test
    public void listsTheRememberedTvThatIsOffWhileBluetoothCanWakeIt() throws Exception {
        StandInTv livingRoom = tv(ip, "Living room");
        connect("Living room").finish();
        livingRoom.stop();
        await(() -> !ControlModel.getInstance().getCurrentDevice().isConnected());
        tv("127.0.0.2", "Bedroom");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsMultipleAdvertisementSupported(true);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Activity activity = openDevices();
        await(() -> rows(activity, R.id.fragment_casting_device_list).equals(List.of("Bedroom", "Living room")));
        assertFalse(row(activity, R.id.fragment_casting_device_list, "Living room").getDeviceInfo().isSearchable());
    }

    /**
     * A TV nearby that advertises over Bluetooth (the stand-in), with the phone's fast pair core
     * bound in this process as its service, Bluetooth and location on and granted, on a phone of a
     * region where the app looks for such TVs.
     */
    private BleTvStandIn bluetoothTvNearby() throws Exception {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreStandIn());
        }
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        BleTvStandIn ble = new BleTvStandIn(context, "12:34:56:78:9A:BC", "Smart TV", InetAddress.getByName(ip));
        ble.installModelConfig();
        ble.listen();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(new ArrayList<>());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsMultipleAdvertisementSupported(true);
        LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_ADVERTISE);
        ScanService core = Robolectric.setupService(ScanService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, ScanService.class), core.onBind(new Intent()));
        return ble;
    }

    /**
     * A TV found over Bluetooth is listed under its model's name; a tap pairs it over GATT, joins
     * its Wi-Fi P2P group and connects to it at its P2P address.
     */
    @Test
    @Config(shadows = BleTvStandIn.JoinableP2pManager.class)
    public void pairsATvFoundOverBluetoothAndConnectsThroughItsP2pGroup() throws Exception {
        StandInTv tv = tv(ip, "Living room");
        // the TV's address in its P2P group: the same loopback address here
        tv.state.p2pIp = ip;
        BleTvStandIn ble = bluetoothTvNearby();
        Activity activity = openDevices();
        await(() -> row(activity, R.id.fragment_casting_device_list, "Smart TV") != null);
        row(activity, R.id.fragment_casting_device_list, "Smart TV").performClick();
        await(() -> tv.received().contains("tcp connected " + ip));
        assertEquals(List.of("1001", "1201 8", "1201 10", "p2p join " + BleTvStandIn.GROUP_NAME), ble.received());
        assertEquals(1, PairManager.getInstance().getP2pState());
    }

    @Test
    public void aTapOnTheRememberedTvThatIsOffWakesItOverBluetooth() throws Exception {
        StandInTv livingRoom = tv(ip, "Living room");
        connect("Living room").finish();
        livingRoom.stop();
        await(() -> !ControlModel.getInstance().getCurrentDevice().isConnected());
        bluetoothTvNearby();
        Activity activity = openDevices();
        await(() -> rows(activity, R.id.fragment_casting_device_list).equals(List.of("Smart TV", "Living room")));
        row(activity, R.id.fragment_casting_device_list, "Living room").performClick();
        // the phone advertises the remembered TV's Bluetooth address, which wakes that TV
        AdvertiseData sent = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getLastAdvertisingData();
        assertArrayEquals(new byte[]{2, 0, 0, 0, 1, 1}, sent.getManufacturerSpecificData().get(1839));
        assertEquals(activity.getString(R.string.ble_open_tip), ShadowToast.getTextOfLatestToast());
    }

    /** A tap at the middle of the view, as the screen's window gets it. */
    private static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
        activity.dispatchTouchEvent(down);
    }

    @Test
    public void theHomeScreenShowsTheConnectedTvInItsMenu() throws Exception {
        tv(ip, "Living room");
        connect("Living room").finish();
        // the host runs the UPnP service that the home screen binds once a TV is connected
        ServiceController<BrowserUpnpService> upnp = Robolectric.buildService(BrowserUpnpService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(context, BrowserUpnpService.class), new ComponentName(context, BrowserUpnpService.class), upnp.get().onBind(null));
        PreferenceUtils.markStatementShown(context);
        OPHomeActivity home = Robolectric.buildActivity(OPHomeActivity.class).setup().get();
        await(() -> shadowOf(shadowOf(home).getOptionsMenu().findItem(R.id.menu_change_device).getIcon())
                .getCreatedFromResId() == R.drawable.ic_device_connected);
    }

    @Test
    public void renamesTheConnectedTv() throws Exception {
        StandInTv tv = tv(ip, "Living room");
        Activity activity = connect("Living room");
        tap(activity, activity.findViewById(R.id.ip_address_view));
        TextView edit = activity.findViewById(R.id.ip_address);
        await(edit::isShown);
        edit.setText("Kitchen");
        tap(activity, activity.findViewById(R.id.device_status_text));
        await(() -> "Kitchen".equals(tv.state.name) && remembered().equals(List.of("Kitchen, 1")));
        assertTrue(shows(activity, R.id.device_title, "Kitchen"));
    }

    @Test
    public void sharesThePhonesHotspotWithTheTv() throws Exception {
        PackageInfo castApp = new PackageInfo();
        castApp.packageName = "com.ixlalor.tvcast";
        castApp.versionCode = 2;
        shadowOf(context.getPackageManager()).installPackage(castApp);
        TvCastSharedProvider castAppProvider = Robolectric.setupContentProvider(TvCastSharedProvider.class, TvCastSharedProvider.AUTHORITY);
        StandInTv tv = tv(ip, "Living room");
        Activity activity = connect("Living room");
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search_network).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_search_network);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the cast app's hotspot configuration reaches the TV and the hotspot is on
        await(() -> castAppProvider.hotspotOn);
        assertTrue(tv.state.hotspot != null && tv.state.hotspot.equals(castAppProvider.hotspotConfig));
    }

    @Test
    public void aRefusedConnectionShowsTheRefusal() throws Exception {
        StandInTv tv = tv(ip, "Living room");
        tv.state.permissionCode = 102;
        tv.state.userAnswer = 103;
        Activity activity = openDevices();
        await(() -> row(activity, R.id.fragment_casting_device_list, "Living room") != null);
        row(activity, R.id.fragment_casting_device_list, "Living room").performClick();
        await(() -> activity.getString(R.string.tip_reject).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, tv.received().stream().filter(line -> line.startsWith("permission for ")).count());
        assertFalse(tv.received().contains("tcp connected " + ip));
    }

    @Test
    public void aBlockedConnectionOpensTheBlacklistNotice() throws Exception {
        StandInTv tv = tv(ip, "Living room");
        tv.state.permissionCode = 100;
        Activity activity = openDevices();
        await(() -> row(activity, R.id.fragment_casting_device_list, "Living room") != null);
        row(activity, R.id.fragment_casting_device_list, "Living room").performClick();
        await(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(OPBlackListDialogActivity.class.getName());
        });
        assertFalse(tv.received().contains("tcp connected " + ip));
    }

    @Test
    public void connectsByIp() throws Exception {
        StandInTv tv = tv(ip, "Living room");
        service = Robolectric.buildService(OPTVBackgroundService.class).create();
        Activity activity = Robolectric.buildActivity(OPConnectByIPActivity.class).setup().get();
        TextView input = activity.findViewById(R.id.ip_input);
        input.setText("127.0.0.9");
        activity.findViewById(R.id.connectButton).performClick();
        await(() -> shows(activity, R.id.error_text, activity.getString(R.string.ip_format_error)));
        assertTrue(activity.findViewById(R.id.connectButton).isClickable());

        input.setText(ip);
        activity.findViewById(R.id.connectButton).performClick();
        await(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(OPChangeDeviceActivity.class.getName());
        });
        assertTrue(tv.received().contains("tcp connected " + ip));
    }

    /** Connects to the TV, which then goes off and comes back: the TV that is back. */
    private StandInTv connectedTvGoneAndBack() throws Exception {
        StandInTv tv = tv(ip, "Living room");
        connect("Living room");
        tv.stop();
        await(() -> !ControlModel.getInstance().getCurrentDevice().isConnected());
        return tv(ip, "Living room");
    }

    @Test
    public void reconnectsWhenTheTvAnnouncesItIsBackOnline() throws Exception {
        StandInTv back = connectedTvGoneAndBack();
        back.announceOnline();
        await(() -> back.received().contains("tcp connected " + ip));
    }

    @Test
    public void reconnectsWhenTheScreenTurnsOn() throws Exception {
        StandInTv back = connectedTvGoneAndBack();
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        await(() -> back.received().contains("tcp connected " + ip));
    }

    @Test
    public void whenTheTvEndsTheConnectionItIsNoLongerTheCurrentOne() throws Exception {
        StandInTv tv = tv(ip, "Living room");
        Activity activity = connect("Living room");
        tv.pushDisconnect();
        await(() -> activity.findViewById(R.id.fragment_casting_device_list) != null && remembered().equals(List.of("Living room, 0")));
    }
}
