/*
 * Shows or hides a StateView's loading indicator based on the current device of the shared
 * ControlModel. attachView shows the current state at once and then registers as a device
 * listener, and detachView unregisters; nothing changes while the manager reports isEnabled().
 */
package com.ixlalor.optvassistant.ui.presenter;

import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlApi;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.callback.StateView;

public class ConnectionPresenter extends BasePresenter<StateView> {
    ControlApi deviceManager;

    public ConnectionPresenter() {
        deviceManager = ControlModel.getInstance();
    }

    @Override
    public void attachView(StateView activity) {
        super.attachView(activity);
        onRefresh();
        deviceManager.addDeviceListener(this);
    }

    @Override
    public void onRefresh() {
        if (!isViewAttached()) {
            return;
        }

        if (deviceManager.isEnabled()) {
            return;
        }


        OPTVDevice device = deviceManager.getCurrentDevice();
        if (device == null) {
            getView().hideLoading();
            return;
        }
        // Connected shows loading and idle hides it; connecting hides it only when the view is not
        // active, and otherwise leaves it as it is.
        if (device.isConnected()) {
            getView().showLoading();
        } else if (!device.isConnectting()) {
            getView().hideLoading();
        } else if (device.isConnectting() && !getView().isActive()) {
            getView().hideLoading();
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        deviceManager.removeDeviceListener(this);
    }
}
