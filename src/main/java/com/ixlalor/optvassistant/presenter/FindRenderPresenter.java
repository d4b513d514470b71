/*
 * Tracks UPnP MediaRenderer devices found by the Cling registry and chooses which one to cast to,
 * based on the TV currently connected through ControlModel. bindUpnpService registers a registry
 * listener, seeds the shared renderer list in RenderDeviceManager with renderers already known,
 * then starts a network search; later add and remove callbacks keep the list current. Adding a
 * fully hydrated renderer, removing one, and a ControlModel refresh each lead to
 * selectCurrentRenderer. That method stores the match in RenderDeviceManager and announces it over
 * EventBus with a RenderDeviceEvent. detachView undoes both registrations: the ControlModel
 * listener added in attachView and the registry listener added in bindUpnpService.
 */
package com.ixlalor.optvassistant.presenter;

import android.text.TextUtils;

import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.localvideo.RenderDeviceManager;
import com.ixlalor.tv.util.TvLog;

import java.net.URL;
import java.util.List;

import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.RemoteDeviceIdentity;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;

public class FindRenderPresenter extends
        BasePresenter<ControlPointTag> {
    private boolean deviceConnected;
    /**
     * One listener instance is kept so that the same object can be removed from the registry in
     * unbindUpnpService.
     */
    private DeviceListener registryListener = new DeviceListener();
    private ControlModel deviceManager = ControlModel.getInstance();

    /**
     * Null until bindUpnpService runs; unbindUpnpService checks for that, so it may be called
     * without a prior bind.
     */
    org.fourthline.cling.android.AndroidUpnpService upnpService;

    @Override
    public void attachView(ControlPointTag controlPointTag) {
        super.attachView(controlPointTag);
        // Paired with removeDeviceListener in detachView.
        deviceManager.addDeviceListener(this);
        deviceManager.refreshDevice();
    }

    @Override
    public void onDeviceRemoved(OPTVDevice device) {

    }

    public void bindUpnpService(org.fourthline.cling.android.AndroidUpnpService service) {
        upnpService = service;

        // Get ready for future device advertisements
        service.getRegistry()
                .addListener(registryListener);

        // Now add all devices to the list we already know about
        for (org.fourthline.cling.model.meta.Device device : service
                .getRegistry().getDevices()) {
            // Only RemoteDevice instances of type schemas-upnp-org MediaRenderer are seeded. With
            // the same check in remoteDeviceAdded, this keeps local devices out of the renderer
            // list, which selectCurrentRenderer relies on when it casts each identity to
            // RemoteDeviceIdentity.
            if (device instanceof RemoteDevice
                    && device.getType().getNamespace().equals("schemas-upnp-org")
                    && device.getType().getType().equals("MediaRenderer")) {
                registryListener.addRenderDevice(device);
            }
        }

        // The search runs after the listener is registered, so renderers answering it reach
        // remoteDeviceAdded instead of being missed.
        service.getControlPoint().search();
    }

    public void unbindUpnpService() {
        if (upnpService != null) {
            upnpService.getRegistry().removeListener(
                    registryListener);
        }
    }

    @Override
    public void onRefresh() {
        OPTVDevice mCurrentDev = deviceManager
                .getCurrentDevice();
        TvLog.logIfDebug("FindRenderPresenter", "onDeviceChange mCurrentDev=" + mCurrentDev);
        // Without an attached view or a current TV nothing changes, not even the renderer list.
        if (!isViewAttached() || mCurrentDev == null) {
            return;
        }
        TvLog.logDebug("FindRenderPresenter",
                "onDeviceChange mCurrentDev isConnected=" + mCurrentDev.isConnected());
        if (mCurrentDev.isConnected()) {
            deviceConnected = true;
        } else {
            // A disconnected TV invalidates every renderer match, so both the current renderer and
            // the whole shared list are dropped; the selectCurrentRenderer call below then returns
            // early because the TV is not connected.
            deviceConnected = false;
            TvLog.logWarn("FindRenderPresenter",
                    "onDeviceChange clear dmr list");
            RenderDeviceManager.getInstance().setCurrentRenderer(null);
            RenderDeviceManager.getInstance().getRendererList().clear();
        }
        // When connected, matching runs again, so a renderer already in the list can become
        // current without waiting for a new discovery.
        selectCurrentRenderer();
    }

    @Override
    public void onError(int errorCode) {
        TvLog.logDebug("FindRenderPresenter", "onDisconnectByTV");
    }

    @Override
    public void onProgress(int progress) {
        TvLog.logDebug("FindRenderPresenter", "onStateChange state=" + progress);
    }

    @Override
    public void detachView() {
        super.detachView();
        deviceManager.removeDeviceListener(this);
        unbindUpnpService();
    }

    /**
     * Picks a renderer whose URL host equals the TV's address, whose manufacturer is "Oneplus"
     * (case ignored) and which offers ConnectionManager, AVTransport and RenderingControl. The
     * first match becomes current and is sent out in a RenderDeviceEvent, unless it is already
     * current, in which case it stays as it is and the scan ends.
     * Synchronized because both onRefresh and the device listener call it.
     */
    private synchronized void selectCurrentRenderer() {
        OPTVDevice mCurrentDev = deviceManager.getCurrentDevice();
        if (!isViewAttached() || mCurrentDev == null) {
            return;
        }

        // Renderers are only matched while the TV is connected; otherwise the current renderer is
        // left as it was.
        if (!mCurrentDev.isConnected()) {
            TvLog.logDebug("FindRenderPresenter", "no device connected.");
            return;
        }
        List<org.fourthline.cling.model.meta.Device> allRenderList = RenderDeviceManager.getInstance()
                .getRendererList();
        // An empty list means no renderer can match, so any earlier choice is cleared instead of
        // being left pointing at a device that is no longer listed.
        if (allRenderList.size() == 0) {
            TvLog.logWarn("FindRenderPresenter",
                    "dmr list is empty, so set current dmr = null");
            RenderDeviceManager.getInstance().setCurrentRenderer(null);
            return;
        }

        // The address to compare with each renderer's descriptor host: the P2P address for P2P
        // connections, otherwise the regular IP.
        String match_ip = null;
        if (mCurrentDev.isP2pDevice()) {
            match_ip = mCurrentDev.getP2pIp();
            // below version 600, fall back to the regular ip when no p2p ip is known
            if (mCurrentDev.getVersionCode() < 600) {
                if (TextUtils.isEmpty(match_ip)) {
                    match_ip = mCurrentDev.getIp();
                }
            }
        } else {
            match_ip = mCurrentDev.getIp();
        }
        for (int i = 0; i < allRenderList.size(); i++) {
            org.fourthline.cling.model.meta.Device renderDevice = allRenderList.get(i);
            // Only the host part of this descriptor URL is compared, so its port and path do not
            // matter. The cast holds because only remote devices enter the list.
            URL dlnaCtlPointUrl = ((RemoteDeviceIdentity) renderDevice
                    .getIdentity()).getDescriptorURL();

            boolean isOnePlus = renderDevice.getDetails().getManufacturerDetails()
                    .getManufacturer().equalsIgnoreCase("Oneplus");
            boolean isLebo = renderDevice.getDetails().getManufacturerDetails().getManufacturer()
                    .equalsIgnoreCase("LEBO");
            TvLog.logIfDebug(
                    "FindRenderPresenter",
                    "currDevice isP2p:"
                            + mCurrentDev.isP2pDevice() + ",ip:"
                            + match_ip + ",dlna device ip:"
                            + dlnaCtlPointUrl.getHost());
            // Example: for a TV reached over P2P at version 600 or later, only a renderer whose
            // descriptor host equals the P2P address can match, and one advertising from the TV's
            // regular IP is skipped.
            if (match_ip.equals(dlnaCtlPointUrl.getHost())) {
                // Devices from other manufacturers at the same host are passed over, and the loop
                // moves on.
                if (isOnePlus) {
                    Service aVtransPort = null;
                    Service renderControl = null;
                    Service cManager = null;
                    cManager = renderDevice
                            .findService(new UDAServiceType(
                                    "ConnectionManager"));
                    aVtransPort = renderDevice.findService(
                            new UDAServiceType("AVTransport"));
                    renderControl = renderDevice
                            .findService(new UDAServiceType(
                                    "RenderingControl"));
                    // All three services must be present; if any is missing, the device is logged
                    // and the loop continues with the next renderer.
                    boolean isUsefullDevice = cManager != null
                            && aVtransPort != null
                            && renderControl != null;
                    if (!isUsefullDevice) {
                        TvLog.logError(
                                "FindRenderPresenter",
                                String.format(
                                        "###device services is null,device name=%s, manufacturer=%s, devices=%s",
                                        renderDevice.getDetails()
                                                .getFriendlyName(),
                                        renderDevice.getDetails()
                                                .getManufacturerDetails().getManufacturer(),
                                        renderDevice));
                    } else if (renderDevice
                            .equals(RenderDeviceManager
                                    .getInstance()
                                    .getCurrentRenderer())) {
                        // The matching renderer is already current, so nothing is stored or posted
                        // again and subscribers see no repeated event.
                        return;
                    } else {
                        TvLog.logIfDebug(
                                "FindRenderPresenter",
                                String.format(
                                        "###wifip2ptag set current dmr device name=%s, manufacturer=%s, devices=%s",
                                        renderDevice.getDetails()
                                                .getFriendlyName(),
                                        renderDevice.getDetails()
                                                .getManufacturerDetails().getManufacturer(),
                                        renderDevice));
                        // The renderer is stored before the event is posted, so subscribers that
                        // read RenderDeviceManager while handling the event see the new renderer.
                        RenderDeviceManager
                                .getInstance()
                                .setCurrentRenderer(
                                        renderDevice);
                        RenderDeviceEvent event = new RenderDeviceEvent(
                                renderDevice);
                        org.greenrobot.eventbus.EventBus.getDefault().post(event);
                        // Stops at the first usable match, so list order decides between several
                        // eligible renderers.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Registry callbacks; the remote add and remove callbacks filter on the MediaRenderer type
     * before changing the list.
     */
    protected class DeviceListener extends
            org.fourthline.cling.registry.DefaultRegistryListener {
        @Override
        public void remoteDeviceDiscoveryFailed(
                org.fourthline.cling.registry.Registry registry,
                RemoteDevice device, Exception ex) {

        }

        @Override
        public void remoteDeviceDiscoveryStarted(
                org.fourthline.cling.registry.Registry registry,
                RemoteDevice device) {
            if (device.getType().getNamespace().equals("schemas-upnp-org")) {
                if (device.getType().getType()
                        .equals("MediaRenderer")) {
                }
            }
        }

        @Override
        public void localDeviceRemoved(org.fourthline.cling.registry.Registry registry,
                      org.fourthline.cling.model.meta.LocalDevice localDevice) {
            // There is no type check here; removing a device that is not in the list leaves the
            // list unchanged, though selection still runs again.
            removeRenderDevice(localDevice);
        }

        @Override
        public void remoteDeviceRemoved(org.fourthline.cling.registry.Registry registry,
                      RemoteDevice device) {
            if (device.getType().getNamespace().equals("schemas-upnp-org")) {
                if (device.getType().getType()
                        .equals("MediaRenderer")) {
                    removeRenderDevice(device);
                }
            }
        }

        @Override
        public void remoteDeviceAdded(org.fourthline.cling.registry.Registry registry,
                      RemoteDevice device) {
            TvLog.logIfDebug(
                    "wifip2ptag",
                    "remoteDeviceAdded  " + device);
            if (device.getType().getNamespace().equals("schemas-upnp-org")) {
                if (device.getType().getType()
                        .equals("MediaRenderer")) {
                    addRenderDevice(device);
                }
            }
        }

        @Override
        public void remoteDeviceUpdated(org.fourthline.cling.registry.Registry registry,
                      RemoteDevice device) {
        }

        /**
         * Returns without change when device.isFullyHydrated() is false.
         */
        public void addRenderDevice(final org.fourthline.cling.model.meta.Device device) {
            TvLog.logIfDebug("FindRenderPresenter", "wifip2ptag deviceAdded");
            if (!device.isFullyHydrated()) {
                return;
            }
            TvLog.logIfDebug("FindRenderPresenter", String.format("deviceAdded name=%s, manufacturer=%s, devices=%s",
                    device.getDetails().getFriendlyName(), device.getDetails().getManufacturerDetails().getManufacturer(), device));
            List<org.fourthline.cling.model.meta.Device> rendererList = RenderDeviceManager.getInstance().getRendererList();
            // indexOf and remove rely on Device.equals, so an updated announcement of a listed
            // renderer replaces the stored object at its old index and keeps its place in the
            // first-match order used by selectCurrentRenderer.
            int position = rendererList.indexOf(device);

            if (position >= 0) {
                // Device is already in the list, re-set new value at same position
                rendererList.remove(device);
                rendererList.add(position, device);
            } else {
                rendererList.add(device);
            }
            // A new or refreshed renderer may now be the TV's match, so selection runs again.
            selectCurrentRenderer();
        }

        public void removeRenderDevice(final org.fourthline.cling.model.meta.Device device) {
            TvLog.logIfDebug("FindRenderPresenter", String.format("deviceRemoved name=%s, manufacturer=%s, devices=%s",
                    device.getDetails().getFriendlyName(), device.getDetails().getManufacturerDetails().getManufacturer(), device));
            RenderDeviceManager.getInstance().getRendererList().remove(device);
            // Compared by reference, so the current renderer is cleared only when this exact
            // object is the one removed.
            if (RenderDeviceManager.getInstance().getCurrentRenderer() == device) {
                TvLog.logInfo("FindRenderPresenter", "removed dmr is current dmr, so set current dmr = null");
                RenderDeviceManager.getInstance().setCurrentRenderer(null);
            }

            // With the old choice cleared, selection may promote another eligible renderer from
            // the remaining list.
            selectCurrentRenderer();
        }
    }

    /**
     * Posted on EventBus's default bus when a new current renderer is chosen; device is that
     * renderer.
     */
    public static class RenderDeviceEvent {
        public org.fourthline.cling.model.meta.Device device;

        public RenderDeviceEvent(org.fourthline.cling.model.meta.Device device) {
            this.device = device;
        }
    }
}
