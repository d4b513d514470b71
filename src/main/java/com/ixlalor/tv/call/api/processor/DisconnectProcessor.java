/*
 * Reacts to load type 74 packets by calling onDone on every JobListener in the list from
 * TvCallApi. The body is never read, so its content and length do not matter.
 */
package com.ixlalor.tv.call.api.processor;

import android.util.Log;

import com.ixlalor.tv.call.api.EventListener;
import com.ixlalor.tv.call.api.JobListener;
import com.ixlalor.tv.call.api.TvCallApi;
import com.ixlalor.tv.call.api.bean.DataHeader;
import com.ixlalor.tv.call.api.http.ApiConfig;

import java.util.List;

public class DisconnectProcessor implements PacketProcessor {
    @Override
    public void process(DataHeader header, byte[] body, PacketContext context) {
        Log.i(ApiConfig.logTag, "DisconnectNotifyProcesser");
        List<EventListener> listeners = TvCallApi.getInstance().getListeners();
        // No listener is removed here, so each JobListener hears every such packet.
        for (EventListener listener : listeners) {
            if (listener instanceof JobListener) {
                ((JobListener)listener).onDone();
            }
        }
    }

    @Override
    public boolean accepts(DataHeader header) {
        return header.getLoad_type() == 74;
    }
}
