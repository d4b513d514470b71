/*
 * Reports the connection state of ControlModel's current device to the attached view. On attach it
 * passes the current state to onProgress when a TV session exists, then registers for changes and
 * asks for a device refresh. Each onRefresh turns the current device into a connected or
 * disconnected callback.
 */
package com.ixlalor.optvassistant.ui.presenter;

import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.callback.DeviceConnectListener;
import com.ixlalor.tv.util.TvLog;

public class HomePresenter2 extends BasePresenter<DeviceConnectListener> {

    /**
     * Lets a device that is not connected report onDeviceDisconnected once; a missing device
     * reports it every time.
     */
    private boolean firstCheck = true;
    private ControlModel deviceManager;

    public HomePresenter2() {
        deviceManager = ControlModel.getInstance();
    }

    @Override
    public void attachView(DeviceConnectListener view) {
        super.attachView(view);
        if(deviceManager.hasTvSession()) {
            onProgress(deviceManager.getState());
        }
        deviceManager.addDeviceListener(this);
        deviceManager.refreshDevice();
    }

    public boolean checkService() {
        TvLog.logDebug("OPHomePresenter","checkService:"+deviceManager.hasTvState());
        return deviceManager.hasTvState();
    }

    @Override
    public void onRefresh() {
        if(!isViewAttached())
            return;
        OPTVDevice optvDevice = deviceManager.getCurrentDevice();
        if (optvDevice == null) {
            getView().onDeviceDisconnected();
            return;
        }
        if (optvDevice.isConnected()) {
            getView().onDeviceConnected(optvDevice);
            firstCheck = true;
        }else if(firstCheck){
            getView().onDeviceDisconnected();
            firstCheck = false;
        }
    }

     @Override
    public  void detachView(){
        super.detachView();
        deviceManager.removeDeviceListener(this);
    }


}
