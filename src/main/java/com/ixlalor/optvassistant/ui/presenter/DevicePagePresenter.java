/*
 * Connects the device page to the shared ControlModel. Page actions are forwarded to the
 * controller as panel or key commands. While a view is attached, the presenter listens for device
 * events and calls onSearchClosed when the controller reports state 2, or when a refresh finds a
 * current device that is not connected.
 */
package com.ixlalor.optvassistant.ui.presenter;

import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlApi;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.callback.RefreshListener;

public class DevicePagePresenter extends BasePresenter<RefreshListener> {

    ControlApi controller = ControlModel.getInstance();

    @Override
    public void attachView(RefreshListener view) {
        super.attachView(view);
        // Paired with removeDeviceListener in detachView, so the shared controller drops this
        // presenter when the page goes away.
        controller.addDeviceListener(this);
    }

    public void refresh() {
        controller.showPanel();
    }

    public void startCasting() {
        controller.sendKey(4);
    }

    @Override
    public void onStateChanged(int state) {
        if (!isViewAttached()) return;
        if (state == 2)
            getView().onSearchClosed();
    }

    public void setMode(int key) {
        controller.sendKey(key);
    }

    @Override
    public void onRefresh() {
        OPTVDevice device = controller.getCurrentDevice();
        // A missing device or a connected one leaves the view unchanged.
        if (!isViewAttached()
                ||device == null
                || device.isConnected()) return;
        getView().onSearchClosed();
    }

    @Override
    public void detachView() {
        super.detachView();
        controller.removeDeviceListener(this);
    }
}
