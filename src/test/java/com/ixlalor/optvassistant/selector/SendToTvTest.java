package com.ixlalor.optvassistant.selector;

import standin.TestGateway;
import standin.TestNetwork;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.service.OPTVBackgroundService;
import com.ixlalor.optvassistant.utils.PreferenceUtils;
import com.ixlalor.stubs.tv.StandInTv;
import com.ixlalor.tv.call.api.DoneListener;
import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;
import com.mukesh.OtpView;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Photos and audio from the phone's MediaStore sent to the stand-in TV through the pickers, as the
 * toolbox opens them, once the app is connected to the TV by its own path (background service,
 * ControlModel).
 */
@RunWith(RobolectricTestRunner.class)
public class SendToTvTest {
    private static StandInTv tv;
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Context context;
    private ServiceController<OPTVBackgroundService> service;

    /** MediaStore as a provider of rows (column -> value) over real files; selections are not applied. */
    public static class Media extends ContentProvider {
        public static final Map<String, List<ContentValues>> rows = new HashMap<>();

        @Override
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows.getOrDefault(uri.getPathSegments().get(1), new ArrayList<>())) {
                if (uri.getPathSegments().size() < 4 || uri.getLastPathSegment().equals(row.getAsString("_id"))) {
                    MatrixCursor.RowBuilder builder = cursor.newRow();
                    for (String column : projection) {
                        builder.add(row.get(column));
                    }
                }
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
                cursor.moveToFirst();
                return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }

        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A file in the test's folder and its MediaStore row in the collection (images, audio). */
    private File addMedia(String collection, long id, String name, String mime, int size) throws Exception {
        File file = new File(temp.getRoot(), name);
        byte[] bytes = new byte[size];
        new Random(id).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("_data", file.getPath());
        row.put("_display_name", name);
        row.put("title", name);
        row.put("mime_type", mime);
        row.put("_size", size);
        row.put("date_added", id);
        row.put("date_modified", id);
        Media.rows.computeIfAbsent(collection, c -> new ArrayList<>()).add(row);
        return file;
    }

    @Before
    public void connectToTheTv() throws Exception {
        context = RuntimeEnvironment.getApplication();
        InetAddress address = TestNetwork.showWifi(context);
        String ip = address.getHostAddress();
        if (tv == null) {
            tv = new StandInTv(address, 600);
            tv.start();
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Media.class, "media");

        service = Robolectric.buildService(OPTVBackgroundService.class).create();
        TestGateway.await(() -> ControlModel.getInstance().hasTvSession());
        WifiDeviceInfo device = WifiDeviceInfo.newBuilder().ip(ip).name(tv.state.name).mac(tv.state.mac)
                .blueMac(tv.state.blueMac).model(tv.state.model).versionCode(tv.versionCode).build();
        BlockingQueue<Object> done = new LinkedBlockingQueue<>();
        ControlModel.getInstance().connectDevice(new OPTVDevice(device, false), true, new DoneListener() {
            @Override
            public void onFinished() {
                done.add("connected");
            }

            @Override
            public void onEvent(int code) {
                done.add(code);
            }
        });
        TestGateway.await(() -> !done.isEmpty());
        assertEquals("connected", done.poll());
    }

    @After
    public void disconnect() {
        service.destroy();
        ControlModel.getInstance().setTvSession(null);
        tv.state.files.clear();
        tv.state.uploads.clear();
        tv.state.uploadFinishes.clear();
    }

    @AfterClass
    public static void stopTv() {
        tv.stop();
        tv = null;
    }

    /** Taps the grid's items in the picker's fragment. */
    private static void tap(android.app.Activity picker, int gridId, int... positions) throws Exception {
        TestGateway.await(() -> {
            RecyclerView grid = picker.findViewById(gridId);
            return grid != null && grid.getChildCount() >= positions.length;
        });
        RecyclerView grid = picker.findViewById(gridId);
        for (int position : positions) {
            grid.findViewHolderForAdapterPosition(position).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Asks for the TV's PIN and types it (or a wrong one: the TV's are 1000-9999) into the dialog. */
    private static AlertDialog enterPin(android.app.Activity picker, int doneId, int pinId, boolean right) throws Exception {
        shadowOf(picker).clickMenuItem(doneId);
        TestGateway.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((OtpView) dialog.findViewById(pinId)).setText(right ? String.valueOf(tv.state.pinCode) : "0000");
        return dialog;
    }

    @Test
    public void sendsTwoPhotosAfterThePin() throws Exception {
        File first = addMedia("images", 1, "beach.jpg", "image/jpeg", 30_000);
        File second = addMedia("images", 2, "hill.png", "image/png", 5_000);
        addMedia("images", 3, "left.jpg", "image/jpeg", 1_000);
        ActivityController<MultiImageSelectorActivity> picker = Robolectric.buildActivity(MultiImageSelectorActivity.class,
                new Intent(context, MultiImageSelectorActivity.class).putExtra("select_type", 1)).setup();

        tap(picker.get(), R.id.image_grid, 0);
        // back to the folders and into the same folder again, where the first pick shows marked
        picker.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) picker.get().findViewById(R.id.folder_list)).performItemClick(null, 0, 0);
        tap(picker.get(), R.id.image_grid, 1);
        // the second pick's badge reads 2, also when its cell is bound again whole (as after a scroll)
        RecyclerView grid = picker.get().findViewById(R.id.image_grid);
        RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(1);
        ((RecyclerView.Adapter) grid.getAdapter()).bindViewHolder(cell, 1);
        assertEquals("2", ((TextView) cell.itemView.findViewById(R.id.badge)).getText().toString());
        AlertDialog dialog = enterPin(picker.get(), R.id.action_done, R.id.et_tv_pin, true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        TestGateway.await(() -> tv.state.uploadFinishes.contains(1));
        assertEquals(2, tv.state.files.size());
        assertArrayEquals(Files.readAllBytes(first.toPath()), tv.state.files.get("beach.jpg"));
        assertArrayEquals(Files.readAllBytes(second.toPath()), tv.state.files.get("hill.png"));
        assertEquals(context.getString(R.string.transfer_completed), ShadowToast.getTextOfLatestToast());
        // once sent, neither photo is marked
        for (int position = 0; position < 2; position++) {
            cell = grid.findViewHolderForAdapterPosition(position);
            ((RecyclerView.Adapter) grid.getAdapter()).bindViewHolder(cell, position);
            assertEquals(View.GONE, cell.itemView.findViewById(R.id.badge).getVisibility());
        }
    }

    @Test
    public void aWrongPinSendsNothing() throws Exception {
        addMedia("images", 1, "beach.jpg", "image/jpeg", 30_000);
        ActivityController<MultiImageSelectorActivity> picker = Robolectric.buildActivity(MultiImageSelectorActivity.class,
                new Intent(context, MultiImageSelectorActivity.class).putExtra("select_type", 1)).setup();

        tap(picker.get(), R.id.image_grid, 0);
        AlertDialog dialog = enterPin(picker.get(), R.id.action_done, R.id.et_tv_pin, false);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_pin_error).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(context.getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceUtils.getBooleanPref("need_input_pincode", false));
        Thread.sleep(500);
        assertTrue(tv.state.uploads.isEmpty());
    }

    @Test
    public void sendsAnAudioFile() throws Exception {
        File song = addMedia("audio", 7, "song.mp3", "audio/mpeg", 20_000);
        ActivityController<MultiAudioSelectorActivity> picker = Robolectric.buildActivity(MultiAudioSelectorActivity.class,
                new Intent(context, MultiAudioSelectorActivity.class)).setup();

        tap(picker.get(), R.id.gridview_images, 0);
        enterPin(picker.get(), R.id.done, R.id.pincode, true).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        TestGateway.await(() -> tv.state.uploadFinishes.contains(3));
        assertEquals("[audio/* song.mp3 20000]", tv.state.uploads.toString());
        assertArrayEquals(Files.readAllBytes(song.toPath()), tv.state.files.get("song.mp3"));
    }
}
