package com.ixlalor.optvassistant.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.base.BaseFragment;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.bean.msgboard.RemoteTvDevice;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.callback.RemoteDeviceListener2;
import com.ixlalor.optvassistant.manager.MirrorManager;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.selector.MultiAudioSelectorActivity;
import com.ixlalor.optvassistant.selector.MultiImageSelectorActivity;
import com.ixlalor.optvassistant.selector.MultiVideoSelectorActivity;
import com.ixlalor.optvassistant.ui.activity.OPChangeDeviceActivity;
import com.ixlalor.optvassistant.ui.activity.OPConnectByIPActivity;
import com.ixlalor.optvassistant.ui.activity.OPKidsModeControlActivity;
import com.ixlalor.optvassistant.ui.activity.OPLocalVideoActivity;
import com.ixlalor.optvassistant.ui.activity.OPTimerActivity;
import com.ixlalor.optvassistant.ui.activity.OPUsageStatsActivity;
import com.ixlalor.optvassistant.ui.activity.OPWriteMessagePanelActivity;
import com.ixlalor.optvassistant.ui.activity.ScanMsgBoardActivity;
import com.ixlalor.optvassistant.ui.presenter.ToolBoxPresenter;

/**
 * The home screen's toolbox tab: one entry for each tool that no other screen opens. The message
 * board entry writes to the TV that ToolBoxPresenter selects, or binds one by QR code when there is
 * none. The mirroring entry starts and stops mirroring through MirrorManager, which reports back
 * here.
 */
public class OPToolBoxFragment extends BaseFragment<RemoteDeviceListener2, ToolBoxPresenter>
        implements RemoteDeviceListener2, MirrorManager.MirrorUiCallback, View.OnClickListener {

    private static final int[] ENTRIES = {R.id.set_time, R.id.usage_stats, R.id.local_video,
            R.id.file_transmitter, R.id.send_video, R.id.send_audio, R.id.mulicast_screen,
            R.id.kids_mode, R.id.message_board, R.id.connect_by_ip};
    /** The entries that talk to the connected TV: with none, they open the device screen. */
    private static final List<Integer> TV_ENTRIES = Arrays.asList(R.id.set_time, R.id.usage_stats,
            R.id.file_transmitter, R.id.send_video, R.id.send_audio, R.id.mulicast_screen);

    private RemoteTvDevice remoteDevice;
    private TextView mirrorEntry;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_toolbox;
    }

    @Override
    protected ToolBoxPresenter createPresenter() {
        return new ToolBoxPresenter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (int id : ENTRIES) {
            view.findViewById(id).setOnClickListener(this);
        }
        mirrorEntry = view.findViewById(R.id.mulicast_screen);
        MirrorManager.getInstance().attachFragment(this);
    }

    /** The bound TVs are read each time the tab shows, so a TV bound meanwhile is written to. */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            presenter.loadDevices();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            presenter.loadDevices();
        }
    }

    @Override
    public void onClick(View v) {
        ConnectAnalytics.getInstance().traceClickToolBoxItem(v);
        int id = v.getId();
        OPTVDevice device = ControlModel.getInstance().getCurrentDevice();
        if (TV_ENTRIES.contains(id) && (device == null || !device.isConnected())) {
            startActivity(new Intent(getActivity(), OPChangeDeviceActivity.class));
            return;
        }
        if (id == R.id.mulicast_screen) {
            MirrorManager.getInstance().requestProjection();
            return;
        }
        Intent intent;
        if (id == R.id.set_time) {
            intent = new Intent(getActivity(), OPTimerActivity.class);
        } else if (id == R.id.usage_stats) {
            intent = new Intent(getActivity(), OPUsageStatsActivity.class);
        } else if (id == R.id.local_video) {
            intent = new Intent(getActivity(), OPLocalVideoActivity.class);
        } else if (id == R.id.file_transmitter) {
            // select type 1: the picked photos are sent to the TV
            intent = new Intent(getActivity(), MultiImageSelectorActivity.class).putExtra("select_type", 1);
        } else if (id == R.id.send_video) {
            intent = new Intent(getActivity(), MultiVideoSelectorActivity.class);
        } else if (id == R.id.send_audio) {
            intent = new Intent(getActivity(), MultiAudioSelectorActivity.class);
        } else if (id == R.id.kids_mode) {
            intent = new Intent(getActivity(), OPKidsModeControlActivity.class);
        } else if (id == R.id.message_board) {
            if (remoteDevice != null) {
                intent = new Intent(getActivity(), OPWriteMessagePanelActivity.class)
                        .putExtra("deviceId", remoteDevice.getDeviceId())
                        .putExtra("deviceName", remoteDevice.getDeviceName());
            } else {
                intent = new Intent(getActivity(), ScanMsgBoardActivity.class);
            }
        } else {
            intent = new Intent(getActivity(), OPConnectByIPActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MirrorManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDeviceSelected(RemoteTvDevice device) {
        remoteDevice = device;
    }

    @Override
    public void onMirrorStart() {
        mirrorEntry.setText(R.string.toolbox_mirror_stop);
    }

    @Override
    public void onMirrorStopped() {
        mirrorEntry.setText(R.string.toolbox_mirror);
    }

    @Override
    public void onState(int state) {
        if (state == 1 || state == 4) {
            mirrorEntry.setText(R.string.toolbox_mirror_stop);
        }
    }
}
