/*
 * Lists the videos of a local folder passed in the intent and sends a chosen video to a DLNA
 * renderer. onCreate binds the UPnP browser service, sets up the list and fills it from the folder
 * extra. A row tap goes through PlayController, which checks the connection and device type, shows
 * a battery-optimisation notice unless the user has already acknowledged it, and then finds the
 * current renderer. If no renderer is set and the service is bound, it clears the registry and
 * searches again. Once a renderer and the phone's IP are known, it starts the local media server
 * and opens OPRemoteActivity with a stream URL on that server and DIDL metadata from
 * buildMetaData.
 */
package com.ixlalor.optvassistant.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.lib.app.OPAlertDialog;
import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.lib.widget.button.OPFloatingActionButton;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.base.BaseBarActivity;
import com.ixlalor.optvassistant.presenter.LocalVideoPresenter;
import com.ixlalor.optvassistant.localvideo.LocalVideo;
import com.ixlalor.optvassistant.localvideo.LocalVideoFolder;
import com.ixlalor.optvassistant.localvideo.RenderDeviceManager;
import com.ixlalor.optvassistant.dlna.entry.MediaEntry;
import com.ixlalor.optvassistant.dlna.server.MediaServerController;
import com.ixlalor.optvassistant.dlna.writer.DidlWriter;
import com.ixlalor.optvassistant.media.util.DurationFormat;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.service.BrowserUpnpService;
import com.ixlalor.optvassistant.utils.NetworkUtil;
import com.ixlalor.optvassistant.utils.PreferenceUtils;
import com.ixlalor.optvassistant.utils.ThreadUtils;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.optvassistant.utils.AppExecutors;
import com.ixlalor.optvassistant.utils.DialogUtils;
import com.ixlalor.optvassistant.widget.OPCommonAlbumView;
import com.ixlalor.tv.util.TvLog;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;

public class OPVideoListActivity extends BaseBarActivity implements View.OnClickListener, View.OnScrollChangeListener {

    private RecyclerView recyclerView;
    private Toolbar toolbar;
    /**
     * Filled once by loadFolder; the adapter reads rows from it by position.
     */
    private List<LocalVideo> videoList = new ArrayList<>();
    private VideoListAdapter listAdapter;
    private OPFloatingActionButton fab;
    private LocalVideoPresenter deviceManager;
    /**
     * Set by upnpConnection. upnpBound is true only between onServiceConnected and
     * onServiceDisconnected, and play uses it to decide whether a network re-search is possible.
     */
    private org.fourthline.cling.android.AndroidUpnpService upnpBinder;
    private boolean upnpBound = false;
    private PlayController playController;
    /**
     * A single loading dialog shared by every playback attempt. It is shown before the background
     * work and dismissed once the IP has been resolved.
     */
    private OPAlertDialog loadingDialog;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab) {
            // Opens the remote when connected, and the device picker otherwise.
            startActivity(new Intent(this, deviceManager.isConnected() ? OPRemoteActivity.class : OPChangeDeviceActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);

        toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnScrollChangeListener(this);

        listAdapter = new VideoListAdapter();
        recyclerView.setAdapter(listAdapter);

        fab = (OPFloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);

        playController = new PlayController();
        loadingDialog = DialogUtils.createLoadingDialog(this);

        // Binding completes asynchronously, so until onServiceConnected fires, play treats a
        // missing renderer as an error rather than re-searching.
        bindService(new Intent(this, BrowserUpnpService.class), upnpConnection, Context.BIND_AUTO_CREATE);
        deviceManager = new LocalVideoPresenter();
        loadFolder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing so its window is not left attached to a
        // destroyed activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Always unbinds, since the binding made in onCreate stays registered whether or not the
        // service has connected or later disconnected.
        unbindService(upnpConnection);
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The toolbar has elevation only while the list is scrolled away from the top.
        if (recyclerView.canScrollVertically(-1)) {
            toolbar.setElevation(getResources().getDimension(R.dimen.oneplus_contorl_shadow_z5));
        } else {
            toolbar.setElevation(0);
        }
    }

    class VideoListAdapter extends RecyclerView.Adapter<VideoViewHolder> {

        private void onItemClick(int position, View view) {
            playController.onItemPlayClick(view, position);
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_folder, parent, false);
            return new VideoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(VideoViewHolder holder, int position) {
            // A row's position maps directly to an index in videoList.
            LocalVideo item = videoList.get(position);
            holder.titleView.setText(item.getName());
            if (item.getDuration() > 0) {
                // Item duration is in milliseconds and formatTime receives seconds. The text is
                // cleared when the duration is not positive.
                holder.durationView.setText(DurationFormat.formatTime(item.getDuration() / 1000, false));
            } else {
                holder.durationView.setText("");
            }
            // Passes null as the first argument, with a placeholder drawable for the local
            // thumbnail path.
            holder.thumbnailView.setThumbnailURL(null,
                    item.getThumbPath(), R.drawable.local_video_uititlebar_bk);

            holder.itemView.setOnClickListener(v -> onItemClick(position, v));
        }

        @Override
        public int getItemCount() {
            return videoList.size();
        }
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public OPCommonAlbumView thumbnailView;
        public TextView durationView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.music_name);
            thumbnailView = (OPCommonAlbumView) itemView.findViewById(R.id.media_image_view);
            durationView = (TextView) itemView.findViewById(R.id.video_duration);
        }
    }

    /**
     * Builds DIDL-Lite XML describing the video for the renderer's AVTransport service, and
     * returns null if writing fails.
     */
    private String buildMetaData(LocalVideo item, Service service) {
        String title = item.getName();
        String description = item.getDescription();
        String mimeType = item.getMimeType();
        String id = item.getId();
        long size = item.getSize();
        long duration = item.getDuration();
        String resolution = item.getResolution();
        String creator = item.getCreator();
        org.fourthline.cling.support.model.Res res = null;
        if (mimeType != null) {
            // The resource's value is the item id. When the MIME type is null, res stays null and
            // the VideoItem is built without a resource. The duration string has no zero padding:
            // 3725000 ms becomes "1:2:5".
            res = new org.fourthline.cling.support.model.Res(org.seamless.util.MimeType.valueOf(mimeType), size, item.getId());
            // duration as h:m:s
            res.setDuration(duration / 3600000 + ":" + (duration % 3600000) / 60000 + ":" + (duration %
                    60000) / 1000);
            res.setResolution(resolution);
        }
        // The VideoItem reuses the item id, with parent id "1".
        org.fourthline.cling.support.model.item.VideoItem musicTrack = new org.fourthline.cling.support.model.item.VideoItem(id, "1", title, creator, res);
        musicTrack.setDescription(description);

        MediaEntry mediaEntry = new MediaEntry(musicTrack, service);
        try {
            return new DidlWriter().write(mediaEntry);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    class PlayController {

        /**
         * If the preference is already set, playback starts at once. Otherwise the dialog's
         * positive button saves the preference only when the checkbox is ticked, then dismisses
         * the dialog and plays.
         */
        private void checkBatteryOptAndPlay(int position) {
            if (PreferenceUtils.isBatteryOptEnabled(OPVideoListActivity.this)) {
                play(position);
            } else {
                View checkboxLayout = LayoutInflater.from(OPVideoListActivity.this)
                        .inflate(R.layout.op_checkbox_layout, null);
                // This dimension is the target side length of the checkbox's touch area.
                int expandSize = getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_avatar_standard);
                CheckBox checkBox = (CheckBox) checkboxLayout.findViewById(R.id.checkbox);
                expandCheckBoxTouchArea(checkBox, expandSize);
                final OPAlertDialog dialog = new OPAlertDialog.Builder(OPVideoListActivity.this)
                        .setTitle(R.string.notice_title).setMessage(R.string.battery_opt_alert)
                        .setView(checkboxLayout)
                        .setPositiveButton(R.string.tapindicator_dialog_battery_manually, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (checkBox.isChecked()) {
                                    PreferenceUtils.setBatteryOptEnabled(OPVideoListActivity.this);
                                }
                                dialog.dismiss();
                                play(position);
                            }
                        }).setNegativeButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
                // The negative button opens the battery optimization guide instead of closing the dialog
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface d) {
                        // The handler is installed in onShow because the button exists only once
                        // the dialog is shown. Replacing the listener here keeps the dialog open
                        // while the guide activity starts.
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(OPVideoListActivity.this, OPBatteryOptGuideActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                });
                dialog.show();
            }
        }

        // Polls up to 20 times, 500 ms apart, for a renderer to become available
        private void waitForDeviceThen(final Runnable action) {
            // The wait lasts at most 20 × 500 ms = 10 s on a single-thread pool. The action then
            // runs on the main thread whether or not a renderer appeared, so it must handle a
            // missing device.
            com.ixlalor.tv.call.api.transport.ThreadPools.executeSingle(() -> {
                for (int i = 0; i < 20; i++) {
                    org.fourthline.cling.model.meta.Device device = RenderDeviceManager.getInstance()
                            .getCurrentRenderer();
                    String currName = RenderDeviceManager.getInstance().getCurrentName();
                    // Both the renderer and its name must be present before the wait ends.
                    if (device != null && currName != null) {
                        break;
                    }
                    SystemClock.sleep(500);
                }
                ThreadUtils.runOnMainThread(action);
            });
        }

        private void expandCheckBoxTouchArea(final View view, final int expandSize) {
            ((View) view.getParent()).post(new Runnable() {
                @Override
                public void run() {
                    // Posted to the parent so the hit rectangle is read after layout has measured
                    // the checkbox.
                    Rect bounds = new Rect();
                    view.setEnabled(true);
                    view.getHitRect(bounds);
                    // Grows each side by half of the shortfall. For example, a target of 48 px
                    // with a 32 px checkbox gives an offset of 8, so the rectangle becomes 48 px
                    // tall. When the checkbox is already larger, the offset is negative and the
                    // area shrinks.
                    int offset = (expandSize - (bounds.bottom - bounds.top)) / 2;
                    Log.i("CheckBoxDemo", "bounds.top = " + bounds.top + " ," +
                            "bounds.bottom = " + bounds.bottom + " ,bounds.left = " + bounds.left + " ," +
                            "bounds.right = " + bounds.right + " ,padding = " + offset);
                    bounds.top -= offset;
                    bounds.bottom += offset;
                    bounds.left -= offset;
                    bounds.right += offset;
                    // The parent's TouchDelegate forwards touches inside the enlarged rectangle to
                    // the checkbox.
                    TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                    if (View.class.isInstance(view.getParent())) {
                        ((View) view.getParent()).setTouchDelegate(touchDelegate);
                    }
                }
            });
        }

        /**
         * Reads the current renderer again after the wait. currentDevice is used only in the
         * failure log.
         */
        private void resolveDeviceAndPlay(final org.fourthline.cling.model.meta.Device currentDevice, final int position) {
            final org.fourthline.cling.model.meta.Device device = RenderDeviceManager.getInstance().getCurrentRenderer();
            AppExecutors.getInstance().getCachedThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final String ip = NetworkUtil.getInstance().getCurrentIp();
                    // The address is null when there is no IP, which routes to the error toast
                    // below.
                    final String address = ip == null ? null : ip + ":" + MediaServerController.port;
                    TvLog.logIfDebug("OPVideoListActivity", "listActivity ip: " + address);
                    loadingDialog.dismiss();

                    if (device != null && address != null) {
                        startRemotePlayback(device, address, position);
                    } else {
                        ToastUtils.showToastThrottled(getString(R.string.connect_device_exception));
                        TvLog.logIfDebug("OPVideoListActivity", " no device found: " + currentDevice +
                                " address: " + address);
                    }
                }
            });
        }

        /**
         * Handles three cases. With no renderer and a bound service, it clears the registry,
         * searches and waits. With no renderer and no bound service, it shows a toast. With a
         * renderer, it resolves the IP on a worker thread and plays.
         */
        private void play(int position) {
            final org.fourthline.cling.model.meta.Device device = RenderDeviceManager.getInstance().getCurrentRenderer();
            if (device == null && upnpBound) {
                loadingDialog.show();
                TvLog.logDebug("OPVideoListActivity", "###Current Device is null, clear dmr list and research");
                // Clearing the known remote devices first means the wait sees only renderers found
                // by this new search.
                upnpBinder.getRegistry().removeAllRemoteDevices();
                upnpBinder.getControlPoint().search();
                waitForDeviceThen(() -> resolveDeviceAndPlay(device, position));
            } else if (device == null) {
                ToastUtils.showToastThrottled(getString(R.string.connect_device_exception));
            } else {
                loadingDialog.show();
                AppExecutors.getInstance().getCachedThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        final String ip = NetworkUtil.getInstance().getCurrentIp();
                        // The address is built before ip is checked, but it is used only after the
                        // null check below.
                        final String address = ip + ":" + MediaServerController.port;
                        TvLog.logIfDebug("OPVideoListActivity", "listActivity ip2: " + address);
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        loadingDialog.dismiss();
                        if (ip == null) {
                            ToastUtils.showToastThrottled(getString(R.string.connect_device_exception));
                            return;
                        }
                        startRemotePlayback(device, address, position);
                    }
                });
            }
        }

        private void startRemotePlayback(final org.fourthline.cling.model.meta.Device device,
                                         final String address, final int position) {
            // The media server is started on a cached pool while the intent is built on the UI
            // thread.
            ConnectAnalytics.getInstance().traceLocal();
            com.ixlalor.tv.call.api.transport.ThreadPools.executeCached(() -> MediaServerController.getInstance().start());
            runOnUiThread(() -> {
                LocalVideo item = videoList.get(position);
                final String playURI = "http://" + address + "/" + item.getId();
                Intent intent = new Intent(OPVideoListActivity.this, OPRemoteActivity.class);
                intent.putExtra("name", item.getName());
                intent.putExtra("playURI", playURI);
                intent.putExtra("mimeType", item.getMimeType());
                // Records the chosen device as the current renderer before the remote activity
                // starts.
                RenderDeviceManager.getInstance().setCurrentRenderer(device);

                try {
                    // The metadata targets the renderer's AVTransport service. If this throws, the
                    // intent is still sent without the "metaData" extra.
                    Service service = device.findService(new UDAServiceType("AVTransport"));
                    intent.putExtra("metaData", buildMetaData(item, service));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            });
        }

        /**
         * The order of checks matters: with no connection the device picker opens, a device
         * reporting isOPMiniTV gets a toast instead of DLNA playback, and only then does the
         * battery check run.
         */
        public void onItemPlayClick(View view, int position) {
            if (!deviceManager.isConnected()) {
                Intent intent = new Intent(OPVideoListActivity.this, OPChangeDeviceActivity.class);
                startActivity(intent);
                return;
            }
            if (deviceManager.getCurrentDevice() != null &&
                    deviceManager.getCurrentDevice().isOPMiniTV()) {
                ToastUtils.showToastResource(R.string.dlna_play_toast);
                return;
            }
            checkBatteryOptAndPlay(position);
        }
    }

    /**
     * Tracks the binding to BrowserUpnpService and stores its binder for registry clearing and
     * searching in play.
     */
    private ServiceConnection upnpConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            TvLog.logDebug("OPVideoListActivity", "UpnpService connected");
            upnpBinder = (org.fourthline.cling.android.AndroidUpnpService) service;
            upnpBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            TvLog.logDebug("OPVideoListActivity", "UpnpService disconnected");
            upnpBound = false;
        }
    };

    /**
     * Requires the "folder" extra. The adapter is set before this runs in onCreate, so
     * notifyDataSetChanged refreshes the new rows.
     */
    private void loadFolder() {
        LocalVideoFolder folder = (LocalVideoFolder) getIntent().getSerializableExtra("folder");
        videoList.addAll(folder.getVideoList());
        setTitleText(folder.getName());
        listAdapter.notifyDataSetChanged();
    }
}
