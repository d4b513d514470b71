/*
 * Drives the shelf's mirror action. openMirror starts a TvCastClient for the current device, or a
 * MediaRouterManager when useScreenMirror is false. The presenter itself receives the cast
 * callbacks and ends the view's mirror mode when a result arrives. It also reports mirror
 * availability and connection state from ControlModel and sends the home command. detachView
 * releases the client that openMirror created.
 */
package com.ixlalor.optvassistant.ui.presenter;

import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ContextProvider;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.manager.MediaRouterManager;
import com.ixlalor.optvassistant.manager.TvCastClient;
import com.ixlalor.tv.util.TvLog;

public class ShelfPresenter extends BasePresenter<ContextProvider> implements TvCastClient.CastStateListener {

    /**
     * Nothing in this class changes it, so openMirror, the callbacks and detachView take the
     * TvCastClient branch.
     */
    private boolean useScreenMirror = true;

    private ControlModel controller = ControlModel.getInstance();
    private MediaRouterManager localMirror;
    private TvCastClient screenMirror;

    @Override
    public void attachView(ContextProvider view) {
        TvLog.logDebug("OPShelfPresenter", "attachView");
        super.attachView(view);
    }

    public void openMirror() {
        OPTVDevice device = controller.getCurrentDevice();
        TvLog.logDebug("OPShelfPresenter", "openMirrorMode:" + device);
        if (device != null) {
            if (useScreenMirror) {
                // The previous client is silenced and disconnected before a new one replaces it,
                // so repeated calls keep a single client connected.
                if (screenMirror != null) {
                    screenMirror.setStateListener(null);
                    screenMirror.disconnect();
                }
                // getView is used without an attach check, here and in the other branches, so
                // openMirror needs an attached view.
                screenMirror = new TvCastClient(getView().getContext(), device.getName());
                screenMirror.setStateListener(this);
                screenMirror.connect();
            } else {
                localMirror = new MediaRouterManager(getView().getContext(), device.getName());
                localMirror.setListener(new MediaRouterManager.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        if (!isViewAttached()) return;
                        getView().onMirrorModeEnd();
                    }

                    @Override
                    public void onConnectTimeout() {
                        if (!isViewAttached()) return;
                        getView().onMirrorModeEnd();
                    }
                });
                localMirror.startDiscovery();
                // Works as a toggle: with no selected route it connects, otherwise it disconnects
                // and ends mirror mode at once.
                if (!localMirror.isTargetRouteSelected())
                    localMirror.connect();
                else {
                    localMirror.disconnect();
                    getView().onMirrorModeEnd();
                }
            }
        } else {
            // With no device no client is created, so mirror mode ends immediately instead of
            // waiting for a callback.
            getView().onMirrorModeEnd();
        }
    }//openMirrorMode

    public boolean isMirrorAvailable() {
        return controller.isSessionAlive();
    }

    public void goHome() {
        controller.sendHome();
    }

    @Override
    public void onOpenState(boolean enable) {
        if (isViewAttached() && screenMirror != null) {
            // true resumes casting and ends mirror mode in the view; false stops casting without
            // updating the view.
            if (enable) {
                screenMirror.resumeCasting();
                getView().onMirrorModeEnd();
            } else {
                screenMirror.stopCasting();
            }
        }
    }

    @Override
    public void onCastResult(boolean success) {
        if (!isViewAttached()) return;
        getView().onMirrorModeEnd();
    }

    public boolean isConnected() {
        OPTVDevice device = controller.getCurrentDevice();
        return device != null
                && device.isConnected();
    }

    @Override
    public void detachView() {
        super.detachView();
        TvLog.logDebug("OPShelfPresenter", "detachView");
        // As in openMirror when a client is replaced, the listener is cleared before
        // disconnecting.
        if (useScreenMirror) {
            if (screenMirror != null) {
                screenMirror.setStateListener(null);
                screenMirror.disconnect();
            }
        } else {
            if (localMirror != null) {
                localMirror.stopDiscovery();
                localMirror.setListener(null);
            }
        }
    }
}
