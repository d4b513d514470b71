package com.ixlalor.optvassistant.ui;

import standin.TestGateway;
import standin.TestNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.service.OPTVBackgroundService;
import com.ixlalor.optvassistant.ui.activity.OPGameHandleActivity;
import com.ixlalor.optvassistant.ui.activity.OPRemoteActivity;
import com.ixlalor.optvassistant.ui.activity.OPSearchActivity;
import com.ixlalor.optvassistant.ui.fragment.OPRemoteFragment;
import com.ixlalor.stubs.tv.StandInTv;
import com.ixlalor.tv.call.api.TvCallApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * The remote control screen against the stand-in TV: each control, opened as the home screen's
 * switch_device button opens it, after a connection made through ControlModel as the device
 * screens make it.
 */
@RunWith(RobolectricTestRunner.class)
public class OPRemoteTest {
    private static StandInTv tv;
    private Application app;
    private String ip;
    private ServiceController<OPTVBackgroundService> service;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void showNetworkAndStartTv() throws Exception {
        app = RuntimeEnvironment.getApplication();
        InetAddress address = TestNetwork.showWifi(app);
        ip = address.getHostAddress();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        if (tv == null) {
            tv = new StandInTv(address, 600);
            tv.start();
        }
    }

    @After
    public void closeScreensAndDisconnect() {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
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

    /** Connects by the TV's address as the device screens do, through the background service's session. */
    private void connect(String model) throws Exception {
        tv.state.model = model;
        service = Robolectric.buildService(OPTVBackgroundService.class).create();
        TestGateway.connectByIp(ip);
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        idle();
        return controller.get();
    }

    /** The remote, opened as the home screen's switch_device button opens it. */
    private OPRemoteActivity openRemote(String model) throws Exception {
        connect(model);
        return open(OPRemoteActivity.class, new Intent(app, OPRemoteActivity.class).putExtra("extra_start_mode", 1));
    }

    private static OPRemoteFragment fragment(OPRemoteActivity remote) {
        return (OPRemoteFragment) remote.getFragmentManager().findFragmentByTag("OPRemoteFragment");
    }

    private Intent nextStarted(Class<?> screen) throws Exception {
        BlockingQueue<Intent> started = new LinkedBlockingQueue<>();
        TestGateway.await(() -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && screen.getName().equals(intent.getComponent().getClassName())) {
                started.add(intent);
            }
            return !started.isEmpty();
        });
        return started.poll();
    }

    private static void touch(View view, int action, float x, float y, long downTime) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void keysAndTouchpadReachTheTvAsKeys() throws Exception {
        OPRemoteActivity remote = openRemote("STANDIN-55");
        int[] keys = {R.id.btn_back, R.id.btn_home, R.id.btn_google, R.id.btn_menu, R.id.btn_remote, R.id.btn_settings};
        for (int key : keys) {
            // on screen, as a person presses them
            assertTrue(remote.findViewById(key).isShown());
            remote.findViewById(key).performClick();
        }
        remote.findViewById(R.id.btn_menu).performLongClick();
        View pad = remote.findViewById(R.id.remote_touch_grid);
        long down = SystemClock.uptimeMillis();
        touch(pad, MotionEvent.ACTION_DOWN, 20, 20, down);
        touch(pad, MotionEvent.ACTION_UP, 20, 20, down);
        down = SystemClock.uptimeMillis();
        touch(pad, MotionEvent.ACTION_DOWN, 20, 20, down);
        touch(pad, MotionEvent.ACTION_MOVE, 120, 25, down);
        touch(pad, MotionEvent.ACTION_UP, 120, 25, down);
        // back, home, menu, power, OK (tap), right (drag); power held; Live TV; TV settings
        TestGateway.await(() -> tv.state.keys.containsAll(List.of(4, 132, 82, 26, 23, 22))
                && tv.state.longPressKeys.contains(26) && "com.standin.livetv".equals(tv.state.topActivity)
                && tv.received().contains("http POST /callGlobalMenu"));
    }

    @Test
    public void volumeKeysShowTheTvVolumeAndSetItMuteAndPushesShow() throws Exception {
        OPRemoteActivity remote = openRemote("STANDIN-55");
        tv.state.volume = 30;
        remote.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        TestGateway.await(() -> shadowOf(app).getLatestPopupWindow() != null
                && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        SeekBar bar = panel.getContentView().findViewById(R.id.seekbar);
        assertEquals(30, bar.getProgress());
        panel.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        panel.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        TestGateway.await(() -> tv.state.volume == 31);
        // after a drag the key steps from the dragged volume
        long down = SystemClock.uptimeMillis();
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.6f, bar.getHeight() / 2f, down);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.6f, bar.getHeight() / 2f, down);
        int dragged = bar.getProgress();
        assertTrue(dragged > 40);
        panel.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        panel.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        TestGateway.await(() -> tv.state.volume == dragged + 1);

        ImageView icon = panel.getContentView().findViewById(R.id.volume_icon);
        icon.performClick();
        TestGateway.await(() -> tv.state.muted && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_voice_mute);
        tv.pushVolume(42);
        TestGateway.await(() -> bar.getProgress() == 42);
    }

    @Test
    public void typedTextGoesToTheTvInputField() throws Exception {
        OPRemoteActivity remote = openRemote("STANDIN-55");
        remote.findViewById(R.id.tv_search).performClick();
        OPSearchActivity typing = open(OPSearchActivity.class, nextStarted(OPSearchActivity.class));
        // a field a person can tap into
        assertTrue(typing.findViewById(R.id.id_search_edit).isFocusableInTouchMode());
        ((EditText) typing.findViewById(R.id.id_search_edit)).append("hello");
        TestGateway.await(() -> "hello".equals(tv.state.inputText) && tv.state.inputCursor == 5);

        // the TV's own input field takes focus: the same screen opens with its text, Enter sends
        tv.requestInput(1, "abc");
        Intent asked = nextStarted(OPSearchActivity.class);
        assertEquals("abc", asked.getStringExtra("extra_text"));
        EditText field = open(OPSearchActivity.class, asked).findViewById(R.id.id_search_edit);
        field.append("d");
        field.onEditorAction(0);
        TestGateway.await(() -> "abcd".equals(tv.state.inputText) && tv.state.inputEnters > 0);
    }

    @Test
    public void appSheetListsTheTvAppsWithIconsAndRunsOne() throws Exception {
        OPRemoteActivity remote = openRemote("STANDIN-55");
        View root = fragment(remote).getView();
        float x = root.getWidth() / 2f;
        float bottom = root.getHeight() - 5;
        long down = SystemClock.uptimeMillis();
        touch(root, MotionEvent.ACTION_DOWN, x, bottom, down);
        touch(root, MotionEvent.ACTION_MOVE, x, bottom - 100, down);
        touch(root, MotionEvent.ACTION_MOVE, x, 10, down);
        touch(root, MotionEvent.ACTION_UP, x, 10, down);
        RecyclerView apps = (RecyclerView) ((ViewGroup) remote.findViewById(R.id.recent_apps_sheet)).getChildAt(0);
        TestGateway.await(() -> apps.getAdapter() != null && apps.getAdapter().getItemCount() == 4);
        TestGateway.await(() -> {
            // the sheet slides open and lays its list out, frame by frame
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            View item = apps.getLayoutManager().findViewByPosition(2);
            return item != null && item.<ImageView>findViewById(R.id.app_icon).getDrawable() != null;
        });
        apps.getLayoutManager().findViewByPosition(2).performClick();
        TestGateway.await(() -> "com.standin.player".equals(tv.state.topActivity));
    }

    /** The first bytes of the last file saved to a media store collection, none before it is written. */
    private byte[] lastSaved(Uri collection, int length) throws Exception {
        try (Cursor saved = app.getContentResolver().query(collection, new String[]{MediaStore.MediaColumns._ID}, null, null, null)) {
            if (saved == null || !saved.moveToLast()) {
                return new byte[0];
            }
            try (InputStream in = app.getContentResolver().openInputStream(ContentUris.withAppendedId(collection, saved.getLong(0)))) {
                return in.readNBytes(length);
            } catch (FileNotFoundException notYetWritten) {
                return new byte[0];
            }
        }
    }

    @Test
    public void screenshotOfTheTvIsSavedAsPng() throws Exception {
        OPRemoteActivity remote = openRemote("STANDIN-55");
        remote.findViewById(R.id.btn_volume).performClick();
        TestGateway.await(() -> Arrays.equals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, lastSaved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 4)));
    }

    @Test
    public void heldCaptureMakesAGifOfTheTvFrames() throws Exception {
        OPRemoteActivity remote = openRemote("STANDIN-55");
        View capture = remote.findViewById(R.id.btn_volume);
        capture.performLongClick();
        TestGateway.await(() -> tv.state.gifPressed);
        long down = SystemClock.uptimeMillis();
        touch(capture, MotionEvent.ACTION_UP, 5, 5, down);
        // the TV's frames, encoded and saved to the gallery
        TestGateway.await(() -> "GIF89a".equals(new String(lastSaved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 6), "US-ASCII")));
    }

    @Test
    public void voiceSearchStreamsTheMicrophoneToTheTv() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // in real time, as a microphone gives 16 kHz 16-bit samples (32 bytes a millisecond);
                // Robolectric's SystemClock.sleep only moves its clock
                try {
                    Thread.sleep(sizeInBytes / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i + 1 < sizeInBytes; i += 2) {
                    audioData[offsetInBytes + i + 1] = (byte) (i % 64 < 32 ? 20 : -20);
                }
                return sizeInBytes;
            }
        });
        OPRemoteActivity remote = openRemote("STANDIN-55");
        remote.findViewById(R.id.btn_voice_start).performClick();
        View voicePanel = remote.findViewById(R.id.voice_search_layout);
        TestGateway.await(() -> tv.state.audioBytes > 0 && voicePanel.getVisibility() == View.VISIBLE);
        remote.findViewById(R.id.btn_voice_stop).performClick();
        // the end of the audio: the TV answers 5 (stop)
        TestGateway.await(() -> tv.received().contains("tcp audio 2 0") && voicePanel.getVisibility() == View.GONE);
    }

    @Test
    public void screenRecordingIsWrittenFromTheTvStream() throws Exception {
        OPRemoteActivity remote = openRemote("STANDIN-55");
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        fragment(remote).onRequestPermissionsResult(103, permission, granted);
        TestGateway.await(() -> tv.state.recording);
        fragment(remote).onRequestPermissionsResult(103, permission, granted);
        File file = new File(TvCallApi.getInstance().getScreenSessionId());
        TestGateway.await(() -> tv.state.recorded != null && file.length() == tv.state.recorded.length);
        TestGateway.await(() -> Arrays.equals(tv.state.recorded, Files.readAllBytes(file.toPath())));
        // and saved to the gallery once finished
        TestGateway.await(() -> Arrays.equals(tv.state.recorded, lastSaved(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1 << 20)));
    }

    @Test
    public void gamepadButtonReachesTheTv() throws Exception {
        OPRemoteActivity remote = openRemote("65Q2");
        shadowOf(remote).clickMenuItem(R.id.action_gamepad);
        OPGameHandleActivity gamepad = open(OPGameHandleActivity.class, nextStarted(OPGameHandleActivity.class));
        View a = gamepad.findViewById(R.id.button_a);
        long down = SystemClock.uptimeMillis();
        touch(a, MotionEvent.ACTION_DOWN, 5, 5, down);
        touch(a, MotionEvent.ACTION_UP, 5, 5, down);
        TestGateway.await(() -> tv.state.touches.containsAll(List.of("124 1 96", "124 2 96")));

        // a touch that the system cancels lets go of the keys it holds, on a button and on the pad
        View b = gamepad.findViewById(R.id.button_b);
        touch(b, MotionEvent.ACTION_DOWN, 5, 5, down);
        touch(b, MotionEvent.ACTION_CANCEL, 5, 5, down);
        ViewGroup root = (ViewGroup) a.getParent();
        View dpad = root.getChildAt(root.getChildCount() - 2);
        touch(dpad, MotionEvent.ACTION_DOWN, dpad.getWidth() - 2, dpad.getHeight() / 2f, down);
        touch(dpad, MotionEvent.ACTION_CANCEL, dpad.getWidth() - 2, dpad.getHeight() / 2f, down);
        TestGateway.await(() -> tv.state.touches.containsAll(List.of("124 2 97", "124 1 22", "124 2 22")));
    }

    @Test
    public void lowBatteryOfTheTvRemoteIsShown() throws Exception {
        tv.state.rcState = 4;
        tv.state.rcCapacity = 5;
        try {
            openRemote("STANDIN-55");
            TestGateway.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(app.getString(R.string.rc_low_battery_bluetooth), message.getText().toString());
        } finally {
            tv.state.rcState = 1;
            tv.state.rcCapacity = 80;
        }
    }

    @Test
    public void busyTvBlocksCommandsUntilItIsFree() throws Exception {
        OPRemoteActivity remote = openRemote("STANDIN-55");
        tv.pushBusy(true);
        TestGateway.await(() -> ControlModel.getInstance().isBusy());
        int before = tv.state.keys.size();
        remote.findViewById(R.id.btn_back).performClick();
        assertEquals(app.getString(R.string.recording), ShadowToast.getTextOfLatestToast());
        tv.pushBusy(false);
        TestGateway.await(() -> !ControlModel.getInstance().isBusy());
        remote.findViewById(R.id.btn_home).performClick();
        TestGateway.await(() -> tv.state.keys.size() > before);
        assertEquals(List.of(132), tv.state.keys.subList(before, tv.state.keys.size()));
    }
}
