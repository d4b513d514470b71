package com.ixlalor.optvassistant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.adapter.RemoteTvDeviceAdapter;
import com.ixlalor.optvassistant.base.BaseBarActivity;
import com.ixlalor.optvassistant.bean.msgboard.CommonResponse;
import com.ixlalor.optvassistant.bean.msgboard.RemoteTvDevice;
import com.ixlalor.optvassistant.bean.msgboard.ScanCodeResult;
import com.ixlalor.optvassistant.callback.RemoteDeviceListener;
import com.ixlalor.optvassistant.network.api.ApiClient;
import com.ixlalor.optvassistant.ui.presenter.RemoteDevicePresenter;
import com.ixlalor.optvassistant.utils.PreferenceUtils;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.tv.util.TvLog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The TVs bound to this phone for the message board. Opened after a QR scan with the code's text
 * (SCAN_CODE_RESULT): the code a TV shows ({"device_name", "qr"}) binds that TV first, and it becomes
 * the board's TV; any other code is reported as no TV's. A tap on a TV makes it the board's TV
 * (pref remote_device_id, which the toolbox picks) and opens its message board.
 */
public class OPRemoteDeviceListActivity extends BaseBarActivity
        implements RemoteDeviceListener, RemoteTvDeviceAdapter.OnDeviceClickListener {
    private static final String TAG = "OPRemoteDeviceList";
    /** type of the device a code binds: a TV */
    private static final int BIND_TYPE_TV = 1;

    private final RemoteDevicePresenter presenter = new RemoteDevicePresenter();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private RecyclerView list;
    /** Made with the first list, to mark the board's TV as it is then. */
    private RemoteTvDeviceAdapter adapter;
    private TextView emptyView;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_device_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);
        setTitleRes(R.string.msgboard_devices_title);
        emptyView = findViewById(R.id.empty_view);
        progress = findViewById(R.id.progress);
        list = findViewById(R.id.device_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        presenter.attachView(this);

        String code = getIntent().getStringExtra("SCAN_CODE_RESULT");
        if (code != null) {
            bind(code);
        } else {
            presenter.loadDevices();
        }
    }

    private void bind(String code) {
        ScanCodeResult scanned = null;
        try {
            scanned = new Gson().fromJson(code, ScanCodeResult.class);
        } catch (JsonParseException e) {
            TvLog.logDebug(TAG, "not a TV's code: " + code);
        }
        if (scanned == null || scanned.getQr() == null) {
            ToastUtils.showToastResource(R.string.msgboard_not_tv_code);
            presenter.loadDevices();
            return;
        }
        disposables.add(ApiClient.getInstance(this).getApiService().bindDevice(scanned.getQr(), BIND_TYPE_TV)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    CommonResponse<RemoteTvDevice> bound = new Gson().fromJson(body,
                            new TypeToken<CommonResponse<RemoteTvDevice>>() {
                            }.getType());
                    if (bound != null && bound.getRet() == 0 && bound.getResult() != null) {
                        PreferenceUtils.putStringPref("remote_device_id", bound.getResult().getDeviceId());
                    } else {
                        TvLog.logDebug(TAG, "bindDevice refused: " + body);
                        ToastUtils.showToastResource(R.string.msgboard_not_tv_code);
                    }
                    presenter.loadDevices();
                }, error -> {
                    TvLog.logError(TAG, "bindDevice failed: " + error);
                    ToastUtils.showToastResource(R.string.msgboard_bind_failed);
                    presenter.loadDevices();
                }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.startPolling();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.stopPolling();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
        presenter.detachView();
    }

    @Override
    public void onDeviceClick(RemoteTvDevice device) {
        PreferenceUtils.putStringPref("remote_device_id", device.getDeviceId());
        startActivity(new Intent(this, OPMessageBoardActivity.class)
                .putExtra("deviceId", device.getDeviceId())
                .putExtra("deviceName", device.getDeviceName()));
    }

    @Override
    public void onDevicesLoaded(List<RemoteTvDevice> deviceList) {
        emptyView.setVisibility(deviceList.isEmpty() ? View.VISIBLE : View.GONE);
        if (adapter == null) {
            adapter = new RemoteTvDeviceAdapter(new ArrayList<>(), true,
                    PreferenceUtils.getStringPref("remote_device_id", ""), this);
            list.setAdapter(adapter);
        }
        adapter.updateDevices(deviceList);
    }

    @Override
    public void onDevicesUpdated(List<RemoteTvDevice> deviceList) {
        onDevicesLoaded(deviceList);
    }

    @Override
    public void onNoDevice() {
        emptyView.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.updateDevices(new ArrayList<>());
        }
    }

    @Override
    public void onSearchStart() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchEnd() {
        progress.setVisibility(View.GONE);
    }
}
