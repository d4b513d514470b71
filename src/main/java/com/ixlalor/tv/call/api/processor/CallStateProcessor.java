/*
 * Handles load type 125 packets by reading a sub-type integer and forwarding it to a DataListener
 * from the list that TvCallApi returns. Sub-types 142 and 143 are passed on as bare codes through
 * onCode. Sub-type 141 carries a length-prefixed byte payload, delivered through onData. Any other
 * sub-type is read and dropped.
 */
package com.ixlalor.tv.call.api.processor;

import com.ixlalor.tv.call.api.DataListener;
import com.ixlalor.tv.call.api.EventListener;
import com.ixlalor.tv.call.api.TvCallApi;
import com.ixlalor.tv.call.api.bean.DataHeader;

import java.util.List;

public class CallStateProcessor implements PacketProcessor {
    @Override
    public void process(DataHeader header, byte[] body, PacketContext context) {
        PacketReader reader = new PacketReader(body);
        List<EventListener> listeners = TvCallApi.getInstance().getListeners();
        // A body shorter than four bytes makes readInt return -1, which matches no case, so no
        // listener is called.
        int subType = reader.readInt();
        // Only the first matching listener is notified.
        switch (subType){
            case 142:{
                for (EventListener listener : listeners) {
                    if (listener instanceof DataListener) {
                        ((DataListener)listener).onCode(142);
                        break;
                    }
                }
                break;
            }
            case 143:
                for (EventListener listener : listeners) {
                    if (listener instanceof DataListener) {
                        ((DataListener) listener).onCode(143);
                        break;
                    }
                }
                break;
            case 141:{
                byte[]returnData=null;
                // The payload length comes first. readBytes caps it at the bytes left, so a length
                // of 50 with 20 bytes remaining delivers 20. A negative length or an empty
                // remainder delivers null to onData.
                int length = reader.readInt();
                returnData = reader.readBytes(length);
                for (EventListener listener : listeners) {
                    if (listener instanceof DataListener) {
                        ((DataListener) listener).onData(returnData);
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean accepts(DataHeader header) {
        return header.getLoad_type() == 125;
    }
}
