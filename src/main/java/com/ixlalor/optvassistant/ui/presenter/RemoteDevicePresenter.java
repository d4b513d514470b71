/*
 * Keeps the list of remote TV devices bound to the account and shows it in a RemoteDeviceListener
 * view. loadDevices shows any cached list at once, then fetches a fresh one. Either path starts a
 * 5-second refresh loop through refreshRunnable and a 2-minute loop through pushRunnable, which
 * sends a refresh command to each known device. Both loops run on a main-looper handler, and the
 * sorted list is shared through the devices field and the static cachedDevices, which
 * ToolBoxPresenter also reads and writes. detachView disposes every tracked request and clears the
 * handler.
 */
package com.ixlalor.optvassistant.ui.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.bean.msgboard.PushToServerBean;
import com.ixlalor.optvassistant.bean.msgboard.RemoteDevices;
import com.ixlalor.optvassistant.bean.msgboard.RemoteTvDevice;
import com.ixlalor.optvassistant.callback.RemoteDeviceListener;
import com.ixlalor.optvassistant.network.api.ApiClient;
import com.ixlalor.optvassistant.network.api.ApiObserver;
import com.ixlalor.optvassistant.network.api.DeviceStatusLabels;
import com.ixlalor.tv.call.api.transport.ThreadPools;
import com.ixlalor.tv.util.TvLog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RemoteDevicePresenter extends BasePresenter<RemoteDeviceListener> {
    /**
     * Static so it outlives a presenter instance; null means no list is known, and loadDevices
     * only shows the cache when it is non-null.
     */
    public static List<RemoteTvDevice> cachedDevices;
    private static final String logTag = "RemoteDevicePresenter";
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself after 5000 ms while polling is true; refreshDevices' success path also
     * removes and reposts it, so with an attached view successful refreshes keep the cycle going
     * even when polling is false.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshDevices();
            if (polling) {
                handler.postDelayed(refreshRunnable, 5000);
            }
        }
    };
    /**
     * Hands the network pushes to a cached thread pool so they run off the handler's thread, then
     * reposts itself 2 × 60,000 = 120,000 ms later while polling is true.
     */
    private final Runnable pushRunnable = new Runnable() {
        private void pushToAllDevices() {
            for (RemoteTvDevice remoteTvDevice : devices) {
                pushRefresh(remoteTvDevice);
            }
        }

        @Override
        public void run() {
            ThreadPools.executeCached(() -> pushToAllDevices());
            if (polling) {
                handler.postDelayed(pushRunnable, 2 * 60_000);
            }
        }
    };
    private final DeviceStatusLabels deviceRepository;
    private final CompositeDisposable disposables;
    private boolean polling;
    private List<RemoteTvDevice> devices = new ArrayList<>();

    public RemoteDevicePresenter() {
        deviceRepository = ApiClient.getInstance(OPTVAssistApp.getAppContext()).getApiService();
        disposables = new CompositeDisposable();
    }

    /**
     * Sends a JSON body with cmd "refresh" and the current time in milliseconds, using the device
     * id for both id arguments; the result is ignored and a failure is only logged.
     */
    private void pushRefresh(RemoteTvDevice remoteTvDevice) {
        TvLog.logIfDebug(logTag, "push:" + remoteTvDevice.getDeviceName());
        PushToServerBean pushToServerBean = new PushToServerBean();
        pushToServerBean.setCmd("refresh");
        pushToServerBean.setTimestamp(System.currentTimeMillis());
        Gson gson = new Gson();
        String string = gson.toJson(pushToServerBean);
        disposables.add(deviceRepository.pushMessage(remoteTvDevice.getDeviceId(), remoteTvDevice.getDeviceId(), 1, string)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(result -> {
                }, throwable -> TvLog.logDebug(logTag, "push onError: " + throwable)));
    }

    /**
     * Removing before posting keeps at most one pushRunnable queued, and the immediate post sends
     * the first push now instead of after two minutes.
     */
    private void schedulePush() {
        handler.removeCallbacks(pushRunnable);
        handler.post(pushRunnable);
    }

    /**
     * Same fetch as loadDevices but without progress callbacks, reporting through
     * onDevicesUpdated; errors are ignored, so after a failed refresh the loop continues only
     * through the polling check in refreshRunnable.
     */
    private void refreshDevices() {
        Disposable subscribe = deviceRepository.getBindingDeviceList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiObserver<RemoteDevices>(OPTVAssistApp.getAppContext()) {
                    @Override
                    protected void onData(RemoteDevices remoteTvDevices) {
                        List<RemoteTvDevice> deviceList = remoteTvDevices.getRemoteTvDeviceList();
                        // Sorts in place by ascending status: statuses 2, 0, 1 become 0, 1, 2, and
                        // equal statuses keep their order because Collections.sort is stable.
                        Collections.sort(deviceList, (remoteTvDevice, t1) -> {
                            if (remoteTvDevice.getDeviceStatus() < t1.getDeviceStatus()) {
                                return -1;
                            } else if (remoteTvDevice.getDeviceStatus() == t1.getDeviceStatus()) {
                                return 0;
                            }
                            return 1;
                        });
                        // When detached the sorted list is discarded; devices and cachedDevices
                        // keep their old values and the loop is not rescheduled from here.
                        if (!isViewAttached()) {
                            return;
                        }
                        getView().onDevicesUpdated(deviceList);
                        devices = deviceList;
                        cachedDevices = deviceList;
                        handler.removeCallbacks(refreshRunnable);
                        handler.postDelayed(refreshRunnable, 5000);
                    }

                    @Override
                    protected void onBusinessError(int code, String message) {
                    }

                    @Override
                    protected void onFailure(Throwable e, boolean isNetWorkError) {

                    }
                });
        disposables.add(subscribe);
    }

    public void requestDeviceInfo(String id) {
        deviceRepository.queryDevice(id, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        TvLog.logDebug(logTag, "s:" + s);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public boolean hasDevice(String deviceId) {
        for (RemoteTvDevice remoteTvDevice : devices) {
            if (remoteTvDevice.getDeviceId().equals(deviceId)) {
                return true;
            }
        }
        return false;
    }

    public void loadDevices() {
        // show progress and any cached devices, then fetch the current list
        if (isViewAttached()) {
            getView().onSearchStart();
        }
        // Cancelling a pending refresh first stops an earlier cycle from running alongside the one
        // this call starts.
        handler.removeCallbacks(refreshRunnable);
        List<RemoteTvDevice> deviceList = cachedDevices;
        // With a cache the view is filled immediately and both loops start, and the network result
        // below then replaces the list; without one the progress from onSearchStart stays until
        // that result arrives.
        if (deviceList != null && isViewAttached()) {
            getView().onSearchEnd();
            getView().onDevicesLoaded(deviceList);
            devices = deviceList;
            handler.post(refreshRunnable);
            schedulePush();
        }
        Disposable subscribe = deviceRepository.getBindingDeviceList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiObserver<RemoteDevices>(OPTVAssistApp.getAppContext()) {
                    @Override
                    protected void onBusinessError(int code, String message) {
                        // Clearing the static cache makes the next loadDevices, here or in
                        // ToolBoxPresenter, wait for the network instead of showing the old list.
                        cachedDevices = null;
                        TvLog.logDebug(logTag, "loadDevices onBusinessError: " + code + "  " + message);
                        if (!isViewAttached()) {
                            return;
                        }
                        getView().onSearchEnd();
                        getView().onNoDevice();
                    }

                    @Override
                    protected void onFailure(Throwable e, boolean isNetWorkError) {
                        TvLog.logDebug(logTag, "loadDevices onFailure: " + e + "  " + isNetWorkError);
                        cachedDevices = null;
                        if (!isViewAttached()) {
                            return;
                        }
                        getView().onSearchEnd();
                        getView().onNoDevice();
                    }

                    @Override
                    protected void onData(RemoteDevices remoteTvDevices) {
                        List<RemoteTvDevice> deviceList = remoteTvDevices.getRemoteTvDeviceList();
                        Collections.sort(deviceList, (remoteTvDevice, t1) -> {
                            if (remoteTvDevice.getDeviceStatus() < t1.getDeviceStatus()) {
                                return -1;
                            } else if (remoteTvDevice.getDeviceStatus() == t1.getDeviceStatus()) {
                                return 0;
                            }
                            return 1;
                        });
                        if (!isViewAttached()) {
                            return;
                        }
                        getView().onSearchEnd();
                        getView().onDevicesLoaded(deviceList);
                        devices = deviceList;
                        cachedDevices = deviceList;
                        handler.postDelayed(refreshRunnable, 5000);
                        schedulePush();
                    }
                });
        disposables.add(subscribe);
    }

    /**
     * Turning polling on lets both runnables repost themselves; the refresh loop restarts 5000 ms
     * from now, while the push loop continues only if it is already scheduled.
     */
    public void startPolling() {
        polling = true;
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 5000);
    }

    public void stopPolling() {
        TvLog.logDebug(logTag, "stop");
        polling = false;
        handler.removeCallbacks(refreshRunnable);
        handler.removeCallbacks(pushRunnable);
    }

    @Override
    public void detachView() {
        super.detachView();
        // A disposed CompositeDisposable disposes anything added later, so loads started on this
        // instance after detach are cancelled at once.
        disposables.dispose();
        handler.removeCallbacksAndMessages(null);
    }
}
