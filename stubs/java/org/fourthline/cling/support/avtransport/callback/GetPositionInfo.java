/*
 * Replacement (written from its callers) of Cling's GetPositionInfo callback: asks instance 0
 * where it is in its track and hands the answer to received.
 */
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.PositionInfo;

public abstract class GetPositionInfo extends ActionCallback {

    public GetPositionInfo(Service service) {
        super(new ActionInvocation(service, "GetPositionInfo"));
        getActionInvocation().setInput("InstanceID", "0");
    }

    @Override
    public void success(ActionInvocation invocation) {
        String track = invocation.getOutput("Track");
        received(invocation, new PositionInfo(track == null ? 0 : Long.parseLong(track.trim()),
                invocation.getOutput("TrackDuration"), invocation.getOutput("TrackMetaData"),
                invocation.getOutput("TrackURI"), invocation.getOutput("RelTime"), invocation.getOutput("AbsTime")));
    }

    public abstract void received(ActionInvocation invocation, PositionInfo positionInfo);
}
