/*
 * Maps load type 75 to onEnabled(true) and 76 to onEnabled(false) for every EnabledListener in the
 * list from TvCallApi. The body is never read, so only the header's load type matters.
 */
package com.ixlalor.tv.call.api.processor;

import android.util.Log;

import com.ixlalor.tv.call.api.EnabledListener;
import com.ixlalor.tv.call.api.EventListener;
import com.ixlalor.tv.call.api.TvCallApi;
import com.ixlalor.tv.call.api.bean.DataHeader;
import com.ixlalor.tv.call.api.http.ApiConfig;

import java.util.List;

public class ModeProcessor implements PacketProcessor {
    @Override
    public void process(DataHeader header, byte[] body, PacketContext context) {
        Log.i(ApiConfig.logTag, "packageHeader = " + header);
        List<EventListener> listeners = TvCallApi.getInstance().getListeners();
        // The switch repeats the load types listed in accepts. Keep the two in step when adding a
        // mode, or the new type is accepted and then ignored.
        switch (header.getLoad_type()) {
            case 75:
                for (EventListener listener : listeners) {
                    if (listener instanceof EnabledListener) {
                        ((EnabledListener) listener).onEnabled(true);
                    }
                }
                break;
            case 76:
                for (EventListener listener : listeners) {
                    if (listener instanceof EnabledListener) {
                        ((EnabledListener) listener).onEnabled(false);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean accepts(DataHeader header) {
        switch (header.getLoad_type()) {
            case 75:
            case 76:
                return true;
        }
        return false;
    }
}
