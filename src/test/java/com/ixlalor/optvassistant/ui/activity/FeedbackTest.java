package com.ixlalor.optvassistant.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.stubs.tv.StandInTv;
import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;
import com.ixlalor.tv.call.api.http.ApiConfig;
import com.ixlalor.tv.call.api.transport.SslContextHolder;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import standin.ReportServer;
import standin.TestGateway;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feedback screen against the stand-in TV (plain HTTP) and the stand-in report service. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private static StandInTv tv;
    private final Application app = RuntimeEnvironment.getApplication();
    private OPFeedbackActivity screen;

    @Before
    public void openWithTheTvConnected() throws Exception {
        InetAddress address = StandInTv.settingAddress(app.getAssets().open("servers.properties"));
        if (tv == null) {
            tv = new StandInTv(address, 547);
            tv.start();
        }
        ApiConfig.host = address.getHostAddress();
        SslContextHolder.enabled = false;
        OPTVDevice device = new OPTVDevice(WifiDeviceInfo.newBuilder().ip(ApiConfig.host).versionCode(547).build(), false);
        device.setSuccess();
        ControlModel.getInstance().bindDevice(device);
        TestGateway.REPORT.reports().clear();
        screen = Robolectric.buildActivity(OPFeedbackActivity.class).setup().get();
        RecyclerView categories = screen.findViewById(R.id.category_list);
        // the categories (bundled, then the CDN's where the app sees a network), and the TV's log
        // fetched once its feedback info came
        TestGateway.await(() -> categories.getAdapter().getItemCount() > 1 && new File(app.getCacheDir(), "report").list().length > 0);
    }

    @After
    public void forgetTheTv() {
        ControlModel.getInstance().bindDevice(null);
    }

    @AfterClass
    public static void stopTv() {
        tv.stop();
        tv = null;
    }

    @Test
    public void sendsTheCategoryTextAndPhotoWithTheTvLog() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/IMG_1.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        RecyclerView categories = screen.findViewById(R.id.category_list);
        categories.layout(0, 0, 1000, 1000);
        categories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.text).performClick();
        ((EditText) screen.findViewById(R.id.description_input)).setText("The remote stops after a minute");
        addFromGallery(photo.getPath());
        // the photo opens in a viewer through the FileProvider
        screen.onPhotoClick(0);
        assertEquals("com.ixlalor.optvassistant.fileProvider", shadowOf(screen).getNextStartedActivity().getData().getAuthority());

        screen.findViewById(R.id.submit_feedback).performClick();
        TestGateway.await(() -> !TestGateway.REPORT.reports().isEmpty());
        ReportServer.Report report = TestGateway.REPORT.reports().get(0);
        assertEquals("Remote control", report.data.get("Category").getAsString());
        assertEquals("The remote stops after a minute", report.data.get("Description").getAsString());
        assertEquals("STANDIN-55", report.data.get("Model").getAsString());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), report.entries.get("IMG_1.jpg"));
        String log = report.entries.keySet().stream().filter(name -> name.startsWith("log-")).findFirst().get();
        assertTrue(new String(report.entries.get(log), StandardCharsets.UTF_8).contains("/obtainFeedbackInfo"));
        TestGateway.await(() -> screen.isFinishing());
        assertEquals(OPFeedbackSuccessActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Three photos of one name from three folders are each sent under a name of its own. */
    @Test
    public void photosOfOneNameAreAllSent() throws Exception {
        String[] paths = new String[3];
        for (int i = 0; i < 3; i++) {
            File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/" + i + "/IMG_1.jpg");
            photo.getParentFile().mkdirs();
            Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) i});
            paths[i] = photo.getPath();
        }
        RecyclerView categories = screen.findViewById(R.id.category_list);
        categories.layout(0, 0, 1000, 1000);
        categories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.text).performClick();
        addFromGallery(paths);
        screen.findViewById(R.id.submit_feedback).performClick();
        TestGateway.await(() -> !TestGateway.REPORT.reports().isEmpty());
        ReportServer.Report report = TestGateway.REPORT.reports().get(0);
        assertArrayEquals(Files.readAllBytes(new File(paths[2]).toPath()), report.entries.get("IMG_1.jpg~2"));
    }

    /** Adds photos through the gallery picker, which gives them as these paths. */
    private void addFromGallery(String... paths) {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onAddClick();
        ListView types = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        types.performItemClick(null, 1, 1);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths))));
    }

    /** From Android 10 on the picker gives a photo as a content URI, which the viewer is given as it is. */
    @Test
    public void aPhotoGivenAsAContentUriOpensInTheViewer() {
        addFromGallery("content://media/external/images/media/7");
        screen.onPhotoClick(0);
        assertEquals(Uri.parse("content://media/external/images/media/7"), shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void withoutACategoryAnEmptyReportIsNotSent() {
        screen.findViewById(R.id.submit_feedback).performClick();
        assertEquals(app.getString(R.string.feedback_category_select_null), ShadowToast.getTextOfLatestToast());
        assertTrue(TestGateway.REPORT.reports().isEmpty());
    }
}
