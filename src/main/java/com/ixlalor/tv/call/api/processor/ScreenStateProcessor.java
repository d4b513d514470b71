/*
 * Handles load type 126 by reading one integer screen state and passing it to onVolume of the
 * first VolumeListener in the list from TvCallApi. Later VolumeListeners are not called, and none
 * is removed from the list.
 */
package com.ixlalor.tv.call.api.processor;

import android.util.Log;

import com.ixlalor.tv.call.api.EventListener;
import com.ixlalor.tv.call.api.TvCallApi;
import com.ixlalor.tv.call.api.VolumeListener;
import com.ixlalor.tv.call.api.bean.DataHeader;
import com.ixlalor.tv.call.api.http.ApiConfig;

import java.util.List;

public class ScreenStateProcessor implements PacketProcessor {
    @Override
    public void process(DataHeader header, byte[] body, PacketContext context) {
        Log.i(ApiConfig.logTag, "packageHeader = " + header);
        PacketReader reader = new PacketReader(body);
        List<EventListener> listeners = TvCallApi.getInstance().getListeners();
        // A body under four bytes yields -1, which is still delivered.
        int state = reader.readInt();
        Log.i(ApiConfig.logTag,"screen state:"+state);
        for (EventListener listener : listeners) {
            if (listener instanceof VolumeListener) {
                ((VolumeListener)listener).onVolume(state);
                break;
            }
        }
        reader.close();
    }

    @Override
    public boolean accepts(DataHeader header) {
        return header.getLoad_type() == 126;
    }
}
