/*
 * Replacement (written from its callers) of Cling's GetTransportInfo callback: asks instance 0
 * for its transport state and hands the answer to received.
 */
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.TransportState;

public abstract class GetTransportInfo extends ActionCallback {

    public GetTransportInfo(Service service) {
        super(new ActionInvocation(service, "GetTransportInfo"));
        getActionInvocation().setInput("InstanceID", "0");
    }

    @Override
    public void success(ActionInvocation invocation) {
        received(invocation, new TransportInfo(
                TransportState.valueOrCustomValue(invocation.getOutput("CurrentTransportState")),
                invocation.getOutput("CurrentTransportStatus"), invocation.getOutput("CurrentSpeed")));
    }

    public abstract void received(ActionInvocation invocation, TransportInfo transportInfo);
}
