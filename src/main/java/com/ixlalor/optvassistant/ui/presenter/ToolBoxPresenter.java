/*
 * Picks a single remote TV device for a RemoteDeviceListener2 view from the bound-device list.
 * loadDevices first offers the list cached in RemoteDevicePresenter.cachedDevices, if any, then
 * fetches a fresh list on the main thread, so the view can be told twice. selectDevice turns a
 * list into one choice or null and keeps the shared cache in step with what it saw, while failed
 * requests clear the cache and report null.
 */
package com.ixlalor.optvassistant.ui.presenter;

import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.bean.msgboard.RemoteDevices;
import com.ixlalor.optvassistant.bean.msgboard.RemoteTvDevice;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.callback.RemoteDeviceListener2;
import com.ixlalor.optvassistant.network.api.ApiClient;
import com.ixlalor.optvassistant.network.api.ApiObserver;
import com.ixlalor.optvassistant.network.api.DeviceStatusLabels;
import com.ixlalor.optvassistant.utils.PreferenceUtils;
import com.ixlalor.tv.util.TvLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ToolBoxPresenter extends BasePresenter<RemoteDeviceListener2> {
    private final DeviceStatusLabels deviceRepository;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public ToolBoxPresenter() {
        // dataManager is not declared in this class; it comes from BasePresenter and is set here
        // to the shared ControlModel singleton.
        this.dataManager = ControlModel.getInstance();
        deviceRepository = ApiClient.getInstance(OPTVAssistApp.getAppContext()).getApiService();

    }

    @Override
    public void attachView(RemoteDeviceListener2 view) {
        super.attachView(view);
    }

    /**
     * An empty list gives null and clears the cache, and one device is chosen regardless of the
     * saved id. With two or more devices, the one whose id equals the saved remote_device_id
     * preference is chosen, or null if none matches.
     */
    private void selectDevice(List<RemoteTvDevice> devices) {

        String remoteDeviceId = PreferenceUtils.getStringPref("remote_device_id", "");

        if (devices.size() == 0) {
            if (!isViewAttached()) {
                return;
            }
            // The cache is cleared only with a view attached, since the return above comes first;
            // with no view the old cache stays.
            RemoteDevicePresenter.cachedDevices = null;
            getView().onDeviceSelected(null);
            return;
        }

        // cache devices
        RemoteDevicePresenter.cachedDevices = devices;

        if (devices.size() == 1) {
            if (!isViewAttached()) {
                return;
            }
            getView().onDeviceSelected(devices.get(0));
            return;
        }
        // the device list size > 1
        boolean containsSelectedDevice = false;
        // For ids A, B, C and a saved id of B, the loop stops at B and reports it; break keeps a
        // duplicate id from being reported twice.
        for (RemoteTvDevice remoteTvDevice : devices) {
            if (remoteTvDevice.getDeviceId().equals(remoteDeviceId)) {
                containsSelectedDevice = true;
                if (isViewAttached()) {
                    getView().onDeviceSelected(remoteTvDevice);
                }
                break;
            }
        }

        if (!containsSelectedDevice) {
            if (!isViewAttached()) {
                return;
            }
            getView().onDeviceSelected(null);
        }
    }

    /**
     * Load remote devices
     */
    public void loadDevices() {

        if (RemoteDevicePresenter.cachedDevices != null) {
            selectDevice(RemoteDevicePresenter.cachedDevices);
        }
        Disposable subscribe = deviceRepository.getBindingDeviceList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiObserver<RemoteDevices>(OPTVAssistApp.getAppContext()) {
                    @Override
                    protected void onBusinessError(int code, String message) {
                        TvLog.logDebug("OPToolBoxPresenter", "loadDevices onBusinessError: " + code + "  " + message);
                        if (isViewAttached()) {
                            // Clearing sits inside the attach check, so a failure after detach
                            // leaves the previous cache in place.
                            RemoteDevicePresenter.cachedDevices = null;
                            getView().onDeviceSelected(null);
                        }

                    }

                    @Override
                    protected void onFailure(Throwable e, boolean isNetWorkError) {
                        TvLog.logDebug("OPToolBoxPresenter", "loadDevices onFailure: " + e + "  " + isNetWorkError);
                        if (isViewAttached()) {
                            RemoteDevicePresenter.cachedDevices = null;
                            getView().onDeviceSelected(null);
                        }
                    }

                    @Override
                    protected void onData(RemoteDevices remoteTvDevices) {
                        TvLog.logDebug("OPToolBoxPresenter", "size: " + remoteTvDevices.getRemoteTvDeviceList().size());
                        List<RemoteTvDevice> deviceList = remoteTvDevices.getRemoteTvDeviceList();
                        selectDevice(deviceList);
                    }

                });
        disposables.add(subscribe);
    }

    @Override
    public void detachView() {
        super.detachView();
        disposables.dispose();
    }
}
