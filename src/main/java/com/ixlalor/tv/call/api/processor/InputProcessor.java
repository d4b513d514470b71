/*
 * Serves two load types. Type 73 carries an integer event and a string source, passed to every
 * ErrorListener. Type 93 carries one string, handed to each TextCallback, which is then removed
 * from the list returned by getListeners so that it is notified once from that list.
 * ErrorListeners stay in the list.
 */
package com.ixlalor.tv.call.api.processor;

import android.util.Log;

import com.ixlalor.tv.call.api.ErrorListener;
import com.ixlalor.tv.call.api.EventListener;
import com.ixlalor.tv.call.api.TextCallback;
import com.ixlalor.tv.call.api.TvCallApi;
import com.ixlalor.tv.call.api.bean.DataHeader;
import com.ixlalor.tv.call.api.http.ApiConfig;

import java.util.List;

public class InputProcessor implements PacketProcessor {
    @Override
    public void process(DataHeader header, byte[] body, PacketContext context) {
        Log.i(ApiConfig.logTag, "packageHeader = " + header);
        PacketReader reader = new PacketReader(body);
        List<EventListener> listeners = TvCallApi.getInstance().getListeners();
        switch (header.getLoad_type()) {
            case 73:
                // A type 73 body holds the integer first, then the string. A short body yields -1
                // and an empty string instead of an error.
                int event = reader.readInt();
                String source = reader.readString();
                Log.i(ApiConfig.logTag,"InputNotifyProcesser = " + source + "action = " + event);
                for (EventListener listener : listeners) {
                    if (listener instanceof ErrorListener) {
                        if (header.getLoad_type() == 73) {
                            ((ErrorListener) listener).onError(event, source);
                        }
                    }
                }
                break;
            case 93:
                String text = reader.readString();
                for (EventListener listener : listeners) {
                    if (listener instanceof TextCallback) {
                        if (header.getLoad_type() == 93) {
                            ((TextCallback) listener).onText(text);
                            listeners.remove(listener);
                        }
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
        // accepts must list the same load types as the switch in process. A type accepted here
        // with no case there reaches the default branch and is dropped without notice.
        switch (header.getLoad_type()) {
            case 73:
            case 93:
                return true;
        }
        return false;
    }
}
