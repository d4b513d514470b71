/*
 * Replacement (written from its callers) of Cling's ControlPoint: searches the network for
 * devices (an SSDP M-SEARCH for all devices) and runs action callbacks.
 */
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.transport.RouterException;
import org.fourthline.cling.transport.RouterImpl;

import java.util.concurrent.Future;
import java.util.logging.Logger;

public class ControlPoint {
    private static final Logger log = Logger.getLogger(ControlPoint.class.getName());

    private final UpnpService upnpService;

    public ControlPoint(UpnpService upnpService) {
        this.upnpService = upnpService;
    }

    /**
     * Answers come back as they arrive and reach the registry.
     */
    public void search() {
        try {
            upnpService.getRouter().broadcast("M-SEARCH * HTTP/1.1\r\n"
                    + "HOST: " + RouterImpl.SSDP_GROUP + ":" + RouterImpl.SSDP_PORT + "\r\n"
                    + "MAN: \"ssdp:discover\"\r\n"
                    + "MX: 3\r\n"
                    + "ST: ssdp:all\r\n\r\n");
        } catch (RouterException e) {
            log.warning("search not sent: " + e);
        }
    }

    public Future<?> execute(ActionCallback callback) {
        return upnpService.getConfiguration().getAsyncProtocolExecutor().submit(callback);
    }
}
