package com.ixlalor.optvassistant.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.lib.design.widget.BottomNavigationView;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.localvideo.RenderDeviceManager;
import com.ixlalor.optvassistant.selector.SendToTvTest;
import com.ixlalor.optvassistant.service.BrowserUpnpService;
import com.ixlalor.optvassistant.service.OPTVBackgroundService;
import com.ixlalor.optvassistant.ui.activity.OPHomeActivity;
import com.ixlalor.optvassistant.ui.activity.OPLocalVideoActivity;
import com.ixlalor.optvassistant.ui.activity.OPRemoteActivity;
import com.ixlalor.optvassistant.ui.activity.OPVideoListActivity;
import com.ixlalor.optvassistant.ui.fragment.OPRemoteFragment;
import com.ixlalor.stubs.tv.StandInTv;
import com.ixlalor.tv.call.api.WifiListener;
import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.DlnaRenderer;
import standin.TestNetwork;

/**
 * A video of the phone's MediaStore cast from the toolbox's local-video entry (folders, the
 * folder's videos, the remote) to the stand-in renderer of the connected stand-in TV, which fetches
 * it from the phone's media server; the remote's buttons pause and seek it there, until the
 * renderer leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoCastTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /** Undone last first: the screens, then the services, then the stand-ins. */
    private final List<Runnable> stops = new ArrayList<>();
    private Application app;

    @After
    public void stopAll() {
        stops.forEach(Runnable::run);
    }

    /** Waits for a condition, running the main looper and its clock meanwhile. */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20_000; !condition.call(); Thread.sleep(25)) {
            assertTrue("not reached", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private <T extends Activity> T open(Class<T> screen) throws Exception {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(screen.getName()));
        ActivityController<T> controller = Robolectric.buildActivity(screen, started[0]).setup();
        stops.add(0, () -> controller.pause().stop().destroy());
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void clickFirstRow(Activity activity, int list) throws Exception {
        RecyclerView rows = activity.findViewById(list);
        await(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
    }

    @Test
    public void aVideoFromTheToolboxPlaysOnTheTvsRendererWhichFetchesItFromThePhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        InetAddress address = TestNetwork.showWifi(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_show_statement", false).apply();

        // the phone's video: a file and its MediaStore row
        byte[] video = new byte[300_000];
        File file = temp.newFile("Holiday.mp4");
        Files.write(file.toPath(), video);
        Robolectric.setupContentProvider(SendToTvTest.Media.class, "media");
        ContentValues row = new ContentValues();
        row.put("_id", 42);
        row.put("_data", file.getPath());
        row.put("_display_name", file.getName());
        row.put("title", "Holiday");
        row.put("mime_type", "video/mp4");
        row.put("_size", video.length);
        row.put("duration", 100_000);
        SendToTvTest.Media.rows.put("video", List.of(row));

        // the TV and its renderer; the UPnP service as the host binds it
        StandInTv tv = new StandInTv(address, 600);
        tv.start();
        stops.add(0, tv::stop);
        DlnaRenderer renderer = new DlnaRenderer("Living room TV", "Oneplus", 1800).start(0);
        stops.add(0, () -> renderer.stop(false));
        ServiceController<BrowserUpnpService> upnp = Robolectric.buildService(BrowserUpnpService.class).create();
        stops.add(0, upnp::destroy);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BrowserUpnpService.class),
                new ComponentName(app, BrowserUpnpService.class), upnp.get().onBind(null));
        ServiceController<OPTVBackgroundService> background = Robolectric.buildService(OPTVBackgroundService.class).create();
        stops.add(0, background::destroy);

        // the home screen, connected to the TV as the device screens connect
        OPHomeActivity home = Robolectric.buildActivity(OPHomeActivity.class).setup().get();
        await(() -> ControlModel.getInstance().hasTvSession());
        BlockingQueue<WifiDeviceInfo> found = new LinkedBlockingQueue<>();
        ControlModel.getInstance().fetchData(address.getHostAddress(), new WifiListener() {
            @Override
            public void onDeviceInfo(WifiDeviceInfo device) {
                found.add(device);
            }
        });
        await(() -> !found.isEmpty());
        ControlModel.getInstance().connectDevice(new OPTVDevice(found.poll(), false), false, null);
        await(() -> ControlModel.getInstance().getCurrentDevice() != null
                && ControlModel.getInstance().getCurrentDevice().isConnected());

        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.menu_toolbox);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.local_video).performClick();
        clickFirstRow(open(OPLocalVideoActivity.class), R.id.recycler_view_video_files);
        clickFirstRow(open(OPVideoListActivity.class), R.id.recycler_view);
        // the battery notice, once
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OPRemoteActivity remote = open(OPRemoteActivity.class);
        await(() -> renderer.fetchedBytes() == video.length && renderer.state().equals("PLAYING"));

        // the remote's play/pause button pauses once the remote knows the cast plays, and seeks only
        // within the video's length: both learnt from the renderer's answers
        Object fragment = remote.getFragmentManager().findFragmentByTag("OPRemoteFragment");
        Field playing = OPRemoteFragment.class.getDeclaredField("playing");
        Field length = OPRemoteFragment.class.getDeclaredField("maxPosition");
        playing.setAccessible(true);
        length.setAccessible(true);
        await(() -> playing.getBoolean(fragment) && length.getInt(fragment) > 0);
        remote.findViewById(R.id.pause).performClick();
        await(() -> renderer.state().equals("PAUSED_PLAYBACK"));
        // paused, the renderer's position moves only by the seek: ten seconds on from where the
        // remote last saw it (up to a second before)
        long paused = renderer.positionSeconds();
        remote.findViewById(R.id.right).performClick();
        await(() -> renderer.positionSeconds() >= paused + 9);

        // the renderer leaves: it is no longer the one to cast to, and the remote ends the cast
        renderer.stop(true);
        await(() -> RenderDeviceManager.getInstance().getCurrentRenderer() == null);
        await(() -> app.getString(R.string.screen_record_stopped).equals(ShadowToast.getTextOfLatestToast()));
    }
}
