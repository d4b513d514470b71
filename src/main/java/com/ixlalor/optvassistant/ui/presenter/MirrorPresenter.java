/*
 * Keeps the mirror screen in step with the current device. While a view is attached, the presenter
 * listens to ControlModel to enable or disable mirror mode. Each onResume builds a new
 * TvCastClient, or a MediaRouterManager when useScreenMirror is false, and its callbacks report
 * the mirror state to the view. onPause silences and releases that client, so onResume and onPause
 * must alternate to avoid leaving an earlier client running.
 */
package com.ixlalor.optvassistant.ui.presenter;

import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ContextView;
import com.ixlalor.optvassistant.callback.ControlApi;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.manager.MediaRouterManager;
import com.ixlalor.optvassistant.manager.TvCastClient;

public class MirrorPresenter extends BasePresenter<ContextView> {

    /**
     * Chooses the backend in every method; nothing in this class changes it, so the TvCastClient
     * branches are the ones that run.
     */
    private boolean useScreenMirror = true;

    private MediaRouterManager localMirror;
    private TvCastClient screenMirror;
    private ControlApi controller = ControlModel.getInstance();

    @Override
    public void onPause() {
        if (useScreenMirror) {
            if (screenMirror != null) {
                // The listener is cleared before disconnecting so callbacks from the closing
                // client do not reach the view.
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

    @Override
    public void onResume() {
        OPTVDevice device = controller.getCurrentDevice();
        // Without a current device no client is created; the null checks in onPause and in the
        // mirror controls cover that case.
        if (device == null) return;
        if (useScreenMirror) {
            // getView is used without an attach check, so a view must be attached when this runs.
            screenMirror = new TvCastClient(getView().getContext(), device.getName());
            // Open state and cast result both map straight to onMirrorModeChanged, and each checks
            // isViewAttached so a callback after detachView is ignored.
            screenMirror.setStateListener(new TvCastClient.CastStateListener() {
                @Override
                public void onOpenState(boolean enable) {
                    if (!isViewAttached()) return;
                    getView().onMirrorModeChanged(enable);
                }

                @Override
                public void onCastResult(boolean success) {
                    if (!isViewAttached()) return;
                    getView().onMirrorModeChanged(success);
                }
            });
            screenMirror.connect();
        } else {
            localMirror = new MediaRouterManager(getView().getContext(), device.getName());
            localMirror.setListener(new MediaRouterManager.ConnectionListener() {
                @Override
                public void onConnected() {
                    if (!isViewAttached()) return;
                    getView().onMirrorModeChanged(true);
                }

                @Override
                public void onConnectTimeout() {
                    if (!isViewAttached()) return;
                    getView().onMirrorModeChanged(false);
                }
            });
            localMirror.startDiscovery();
            // The current route selection is pushed at once, so the view does not wait for
            // onConnected to show the state.
            getView().onMirrorModeChanged(localMirror.isTargetRouteSelected());
        }
    }

    @Override
    public void attachView(ContextView view) {
        super.attachView(view);
        controller.addDeviceListener(this);
        // Refreshing right after attaching gives the view its first enabled state without waiting
        // for a device event.
        onRefresh();
    }

    public void pauseMirror() {
        if (useScreenMirror) {
            if (screenMirror != null)
                screenMirror.resumeCasting();
        } else {
            if (localMirror != null)
                localMirror.disconnect();
        }
    }

    public void resumeMirror() {
        if (useScreenMirror) {
            if (screenMirror != null)
                screenMirror.stopCasting();
        } else {
            if (localMirror != null)
                localMirror.connect();
        }
    }

    @Override
    public void onRefresh() {
        OPTVDevice device = controller.getCurrentDevice();
        // With no current device the previous enabled state is left as it is.
        if (!isViewAttached() || device == null) return;
        getView().setMirrorModeEnabled(device.isConnected());
    }

    @Override
    public void detachView() {
        super.detachView();
        controller.removeDeviceListener(this);
    }
}
