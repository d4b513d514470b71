/*
 * Replacement (written from its callers) of Cling's AndroidUpnpService: what the binder of the
 * Android UPnP service hands to activities and presenters.
 */
package org.fourthline.cling.android;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

public interface AndroidUpnpService {

    Registry getRegistry();

    ControlPoint getControlPoint();
}
