package com.ixlalor.optvassistant.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.network.api.ApiClient;
import com.ixlalor.optvassistant.utils.NetworkUtil;
import com.ixlalor.optvassistant.utils.PreferenceUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.CameraScene;
import standin.InteractServer;
import standin.TestGateway;

/**
 * The message board against the stand-in interact server: a TV bound from the QR code the scanner
 * sees, a code of no TV, and a message with a picture sent to a bound TV whose status the board reads
 * back as the TV receives it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageBoardTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final InteractServer server = TestGateway.INTERACT;
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void grantAndConnect() {
        // as the home screen does once the privacy statement is accepted
        NetworkUtil.getInstance().init(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void clearScene() {
        CameraScene.clear();
    }

    /** What the camera sees: the QR code of text, black on white with a margin. */
    private static void showQr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        byte[] picture = new byte[400 * 400];
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                picture[y * 400 + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        CameraScene.show(picture, 400, 400);
    }

    /** The device list the scanner opens with the code it read. */
    private RecyclerView scanAndList(String code) throws Exception {
        showQr(code);
        ActivityController<ScanMsgBoardActivity> scanner = Robolectric.buildActivity(ScanMsgBoardActivity.class).setup();
        TestGateway.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(OPRemoteDeviceListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(scanner.get().isFinishing());
        scanner.destroy();
        Activity list = Robolectric.buildActivity(OPRemoteDeviceListActivity.class, next).setup().get();
        return list.findViewById(R.id.device_list);
    }

    @Test
    public void bindsTheTvWhoseCodeIsScanned() throws Exception {
        RecyclerView devices = scanAndList(server.addTv("tv-bedroom", "Bedroom TV"));

        TestGateway.await(() -> devices.getAdapter() != null && devices.getChildCount() == 1);
        assertEquals("Bedroom TV", ((TextView) devices.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, devices.getChildAt(0).findViewById(R.id.icon_selected).getVisibility());
        assertEquals("tv-bedroom", PreferenceUtils.getStringPref("remote_device_id", ""));
    }

    @Test
    public void codesOfNoTvBindNothing() throws Exception {
        server.addTv("tv-hall", "Hall TV");
        for (String code : new String[]{"https://example.com/menu", "{\"device_name\":\"Hall TV\",\"qr\":\"guessed\"}"}) {
            ShadowToast.reset();
            // the same toast shows again only two seconds later
            Thread.sleep(2000);
            RecyclerView devices = scanAndList(code);
            Activity list = (Activity) devices.getContext();

            TestGateway.await(() -> list.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE
                    && ShadowToast.getLatestToast() != null);
            assertEquals(app.getString(R.string.msgboard_not_tv_code), ShadowToast.getTextOfLatestToast());
            assertEquals(0, devices.getChildCount());
        }
    }

    @Test
    public void aPictureMessageIsSentAndItsStatusReadBack() throws Exception {
        String qr = server.addTv("tv-kitchen", "Kitchen TV").replaceAll(".*\"qr\":\"([^\"]+)\".*", "$1");
        ApiClient.getInstance(app).getApiService().bindDevice(qr, 1).blockingFirst();
        File picture = temp.newFile("cake.jpg");
        byte[] bytes = new byte[20_000];
        new Random(7).nextBytes(bytes);
        Files.write(picture.toPath(), bytes);

        Intent write = new Intent(app, OPWriteMessagePanelActivity.class)
                .putExtra("deviceId", "tv-kitchen").putExtra("deviceName", "Kitchen TV");
        OPWriteMessagePanelActivity panel = Robolectric.buildActivity(OPWriteMessagePanelActivity.class, write).setup().get();
        panel.findViewById(R.id.btn_media_add).performClick();
        Intent picker = shadowOf(panel).getNextStartedActivityForResult().intent;
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture.getPath());
        shadowOf(panel).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        shadowOf(app).clearNextStartedActivities();
        ((EditText) panel.findViewById(R.id.message_edit_text)).setText("Dinner at 8");
        panel.findViewById(R.id.send_message_btn).performClick();

        TestGateway.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent board = shadowOf(app).getNextStartedActivity();
        assertEquals(OPMessageBoardActivity.class.getName(), board.getComponent().getClassName());
        InteractServer.Msg sent = server.pull("tv-kitchen").get(0);
        assertEquals("Dinner at 8", sent.content);
        assertEquals(2, sent.contentType);
        assertArrayEquals(bytes, server.file(sent.file.substring(sent.file.lastIndexOf('/') + 1)));

        // the board shows the message as the server had it when sent, then asks again on resume
        ActivityController<OPMessageBoardActivity> screen = Robolectric.buildActivity(OPMessageBoardActivity.class, board).setup();
        RecyclerView messages = screen.get().findViewById(R.id.message_list);
        TestGateway.await(() -> messages.getChildCount() == 1 && statusOf(messages).equals(app.getString(R.string.msgboard_status_received)));
        assertEquals("Dinner at 8", ((TextView) messages.getChildAt(0).findViewById(R.id.message_text)).getText().toString());

        server.read(sent.msgId);
        screen.pause().resume();
        TestGateway.await(() -> statusOf(messages).equals(app.getString(R.string.msgboard_status_read)));
    }

    private static String statusOf(RecyclerView messages) {
        return messages.getChildCount() == 0 ? ""
                : ((TextView) messages.getChildAt(0).findViewById(R.id.message_status)).getText().toString();
    }
}
