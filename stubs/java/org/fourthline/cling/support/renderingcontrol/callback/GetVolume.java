/*
 * Replacement (written from its callers) of Cling's GetVolume callback: RenderingControl's
 * GetVolume on instance 0, channel Master; the answer goes to received.
 */
package org.fourthline.cling.support.renderingcontrol.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class GetVolume extends ActionCallback {

    public GetVolume(Service service) {
        super(new ActionInvocation(service, "GetVolume"));
        getActionInvocation().setInput("InstanceID", "0");
        getActionInvocation().setInput("Channel", "Master");
    }

    @Override
    public void success(ActionInvocation invocation) {
        received(invocation, Integer.parseInt(invocation.getOutput("CurrentVolume").trim()));
    }

    public abstract void received(ActionInvocation invocation, int currentVolume);
}
