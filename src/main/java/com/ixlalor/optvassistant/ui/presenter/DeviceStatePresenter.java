/*
 * Maps the shared manager's current device onto an ActionListener view. It is registered as a
 * device listener only between attachView and detachView. onRefresh reports onDisconnected or
 * onReconnected, onError passes the code to onStatusChanged, and neither does anything without a
 * view.
 */
package com.ixlalor.optvassistant.ui.presenter;

import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ActionListener;
import com.ixlalor.optvassistant.callback.ControlApi;
import com.ixlalor.optvassistant.callback.ControlModel;

public class DeviceStatePresenter extends BasePresenter<ActionListener> {
    private ControlApi deviceManager;

    public DeviceStatePresenter() {
        deviceManager = ControlModel.getInstance();
    }

    @Override
    public void attachView(ActionListener activity) {
        super.attachView(activity);
        deviceManager.addDeviceListener(this);
    }

    @Override
    public void onRefresh() {
        if (!isViewAttached()) {
            return;
        }

        OPTVDevice device = deviceManager.getCurrentDevice();
        // A missing device is treated the same as a disconnected one, so a null current device
        // also reports onDisconnected.
        if (device == null || !device.isConnected()) {
            getView().onDisconnected();
            return;
        }

        getView().onReconnected();
    }

    @Override
    public void detachView() {
        super.detachView();
        deviceManager.removeDeviceListener(this);
    }

    @Override
    public void onError(int error) {
        if (!isViewAttached()) {
            return;
        }

        getView().onStatusChanged(error);
    }
}
