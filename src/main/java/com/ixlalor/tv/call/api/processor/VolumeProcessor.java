/*
 * Handles load type 80 by reading one integer from the body and passing it to onState of every
 * StateListener in the list from TvCallApi. The value is logged once per listener.
 */
package com.ixlalor.tv.call.api.processor;

import android.util.Log;

import com.ixlalor.tv.call.api.EventListener;
import com.ixlalor.tv.call.api.StateListener;
import com.ixlalor.tv.call.api.TvCallApi;
import com.ixlalor.tv.call.api.bean.DataHeader;
import com.ixlalor.tv.call.api.http.ApiConfig;

import java.util.List;

public class VolumeProcessor implements PacketProcessor {
    @Override
    public void process(DataHeader header, byte[] body, PacketContext context) {
        Log.i(ApiConfig.logTag, "packageHeader = " + header);
        List<EventListener> listeners = TvCallApi.getInstance().getListeners();
        PacketReader reader = new PacketReader(body);
        // The switch and accepts list the same single load type. A type added to accepts without a
        // case here is taken in and ignored.
        switch (header.getLoad_type()) {
            case 80:
                Log.i(ApiConfig.logTag, "MODULE_TYPE_CMD_VOLUME = " );
                // A body shorter than four bytes gives -1, which is still passed to the listeners.
                int dbSound = reader.readInt();
                for (EventListener listener : listeners) {
                    if (listener instanceof StateListener) {
                        Log.i(ApiConfig.logTag, "MODULE_TYPE_CMD_VOLUME = " + dbSound);
                        ((StateListener) listener).onState(dbSound);
                    }
                }
                break;
            default:
                break;
        }
        reader.close();
    }

    @Override
    public boolean accepts(DataHeader header) {
        switch (header.getLoad_type()) {
            case 80:
                return true;
        }
        return false;
    }
}
